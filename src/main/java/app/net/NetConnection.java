package app.net; public class NetConnection {}
