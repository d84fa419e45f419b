package app.net; public interface ServerContext {}
