package app.annotate;

/**
 * Burn settings given with a request; null leaves the decision to the annotation and its
 * defaults.
 */
public class BurnOptions {
	public Boolean burnable = null;
	public Boolean burn = null;

	public BurnOptions() {
	}

	public BurnOptions(Boolean burnable, Boolean burn) {
		this.burnable = burnable;
		this.burn = burn;
	}
}
