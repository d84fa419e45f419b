package ji.streamer.servlet; public class StreamerServlet {}
