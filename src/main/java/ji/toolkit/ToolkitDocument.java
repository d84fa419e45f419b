package ji.toolkit; public class ToolkitDocument {}
