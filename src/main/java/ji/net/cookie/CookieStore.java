package ji.net.cookie; public class CookieStore {}
