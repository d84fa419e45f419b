package app.net; public class CacheValue {}
