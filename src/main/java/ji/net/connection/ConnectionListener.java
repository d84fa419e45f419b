package ji.net.connection; public interface ConnectionListener {}
