package ji.streamer.servlet; public class DocumentViewer {}
