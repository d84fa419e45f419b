/*
 * Maps an integer coordinate to one of two weights along a repeating two-segment dash. advance
 * picks the segment holding a coordinate and caches its weight and length, plus the other
 * segment's; valueAt reads only those cached fields, or weights[0] when disabled.
 */
package app.graphic;

public class DashPattern {
private boolean enabled;
private boolean on=true;
private int position;
private double currentValue;
private int currentLength;
private double otherValue;
private int otherLength;
private double[] weights={0.3,0.7}; 
private int[] lengths={5,5}; 

public DashPattern(boolean enabled, boolean on, double[]weights, int[]lengths) {
this.enabled = enabled;
this.on = on;
this.weights = weights;
this.lengths = lengths;
};

public final void advance(int x) {
if (enabled) {
	// offset within one full dash period
	position=x %(lengths[0]+lengths[1]);
	currentValue=weights[0];
	currentLength=lengths[0];
	otherValue=weights[1];
	otherLength=lengths[1];
	// Example with lengths {5,5}: advance(7) gives position 7, past the first segment, so position
	// becomes 2 and the second segment becomes current.
	if (position>=lengths[0]) {
		position-=lengths[0];
		if (position<0) position= -position;
		currentValue=weights[1];
		currentLength=lengths[1];
		otherValue=weights[0];
		otherLength=lengths[0];
		}
	}
}
public double valueAt(int x) {
double res=weights[0];
if (enabled)
	{
	res=currentValue;
	// Counting x from position, the first otherLength steps of each period take the other weight.
	if ((x>= position)&&((x-position)%(currentLength+otherLength)<otherLength)) 
		res= otherValue;
	}
return res;
}

}
