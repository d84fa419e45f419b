package ji.streamer.splitter; public class DocumentSplitter {}
