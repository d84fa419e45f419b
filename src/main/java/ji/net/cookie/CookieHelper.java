package ji.net.cookie; public class CookieHelper {}
