package ji.streamer.splitter; public class Splitter {}
