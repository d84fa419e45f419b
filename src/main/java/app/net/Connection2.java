package app.net;
public class Connection2 {
  public Connection2(String docName) {}
  public interface RequestCallback {}
  public interface Listener {}
}
