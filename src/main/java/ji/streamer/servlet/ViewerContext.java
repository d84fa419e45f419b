package ji.streamer.servlet; public class ViewerContext {}
