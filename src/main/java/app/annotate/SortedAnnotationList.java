package app.annotate;

import annotate.api.Annotation;
import app.awt.ObjectList;
import app.util.SortedStringList;

/**
 * A sorted list that is capable of displaying associated annotations in a
 * prioritized view. A parsable <code>String</code> key is required in order
 * to perform integer-based sorting.
 */
public class SortedAnnotationList extends ObjectList {
	private int sortLimit;
	private boolean negativesFirst;
	private boolean reversed;

	/**
	 * Creates a list with no sort limit (-1).
	 */
	public SortedAnnotationList(String rowPrototype) {
		super(rowPrototype, true);
		// -1 means no sort limit.
		sortLimit = -1;
		negativesFirst = false;
		reversed = false;
	}

	public SortedAnnotationList(String rowPrototype, int sortLimit,
			boolean negativesFirst, boolean isReversed) {
		this(rowPrototype);
		this.sortLimit = sortLimit;
		this.negativesFirst = negativesFirst;
		this.reversed = isReversed;
	}

	@Override
	public SortedStringList createModel() {
		// The ordered model is used only when negativesFirst is false. Its own negatives-first
		// handling follows reversed.
		if (!negativesFirst) {
			return new OrderedAnnotationModel(size(), sortLimit,
					reversed);
		}
		else {
			return super.createModel();
		}
	}

	/**
	 * Obtains the object associated to the given key.
	 */
	private Object getValueForKey(Object key) {
		// Linear scan that returns the value of the first matching key, or null if there is none.
		int index;
		Object value;

		index = -1;

		// find key
		for (int i = 0, n = size(); i < n; i++) {
			if (getKey(i).equals(key)) {
				index = i;
				break;
			}
		}

		value = null;

		// if key was found, get value
		if (index != -1) {
			value = get(index);
		}

		return value;
	}

	/**
	 * A model that inserts numeric string keys in sorted order, comparing
	 * values against each other only when both are valid and below the limit.
	 */
	private class OrderedAnnotationModel extends SortedStringList {
		private int limit;
		private boolean negativesAreFirst;

		public OrderedAnnotationModel(int initialCapacity, int sortLimit,
				boolean isReversed) {
			super(initialCapacity);
			limit = sortLimit;
			negativesAreFirst = isReversed;
		}

		@Override
		public void insertSorted(String value) {
			long newValue;
			int i;
			String item;
			int ordered;
			int lhsOrder;
			int rhsOrder;
			Annotation lhs;
			Annotation rhs;

			// Every key, new or already stored, must parse as a long, or NumberFormatException
			// escapes. -1 marks an unranked key, as does any value at or above a set limit.
			newValue = Long.parseLong(value);
			i = 0;
			int n = super.list.size();

			// iterate elements, comparing values to find the insertion point
			for (; i < n; i++) {
				item = super.list.get(i).toString();
				ordered = 0;
				long itemValue = Long.parseLong(item);

				// process negatives?
				if (newValue < -1L && negativesAreFirst) {
					// values below -1 go before all others
					if (itemValue >= -1L) {
						break;
					}

					// among those, keep the annotations' own ordering
					lhs = (Annotation) getValueForKey(value);
					rhs = (Annotation) getValueForKey(item);

					lhsOrder = (lhs != null) ? lhs.getOrder(-1) : -1;
					rhsOrder = (rhs != null) ? rhs.getOrder(-1) : -1;

					// An item with no order of its own falls through to the numeric check below.
					if (rhsOrder != -1) {
						if (lhsOrder >= rhsOrder) {
							ordered = 1;
						}
						else {
							break;
						}
					}
				}
				// compare values when both are valid and below the limit
				else if (itemValue != -1L && (limit == -1 || itemValue < limit)) {
					if (newValue != -1L && (limit == -1 || newValue < limit)) {
						// Ranked values are kept in descending order: inserting 4 into [5, 3]
						// gives [5, 4, 3].
						if (newValue > itemValue) {
							break;
						}
						else {
							ordered = 1;
						}
					}
				}

				// Reached when either value is unranked. The smaller new key then goes first, so
				// -1 inserted into [5, 3] gives [-1, 5, 3].
				if (ordered == 0 && newValue < itemValue) {
					break;
				}
			}

			super.list.insertElementAt(value, i);
		}

		@Override
		public String removeFirst() {
			String first = null;

			// Returns null on an empty list instead of throwing.
			if (super.list.size() > 0) {
				first = super.list.get(0).toString();
				super.list.remove(0);
			}

			return first;
		}
	}
}
