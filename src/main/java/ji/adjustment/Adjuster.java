package ji.adjustment;

public class Adjuster {
}
