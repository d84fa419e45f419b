package app.net; public abstract class BaseRequest implements ServerContext {}
