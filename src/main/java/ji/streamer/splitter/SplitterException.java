package ji.streamer.splitter; public class SplitterException {}
