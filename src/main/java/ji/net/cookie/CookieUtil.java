package ji.net.cookie; public class CookieUtil {}
