package app.net; public class jiServerException extends Exception { public jiServerException(String s){super(s);} }
