package ji.streamer.splitter; public class ConfigurableSplitter {}
