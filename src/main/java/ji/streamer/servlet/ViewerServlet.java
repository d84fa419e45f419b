package ji.streamer.servlet; public class ViewerServlet {}
