package app.render;

public class RenderingProducer {
}
