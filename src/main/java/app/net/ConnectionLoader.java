package app.net; public class ConnectionLoader {}
