package app.util; public class HttpAnnotationPost {}
