package app.render;

public class RenderProducer {
}
