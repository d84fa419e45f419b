package ji.adjustment;

public class AdjustmentModel {
}
