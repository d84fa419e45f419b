package ji.streamer.cache; public class SplitterSession {}
