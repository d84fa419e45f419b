package app.util;

public class Environment {
}
