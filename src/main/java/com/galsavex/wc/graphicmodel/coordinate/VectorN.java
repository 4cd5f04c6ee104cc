/*
 * An N-element vector backed by one double array whose length is the dimension. Arithmetic methods
 * loop over this vector's own size, read operands through toArray, write into the array and return
 * this. The assign forms pass this as the first operand. The varargs constructor keeps the array
 * it is given, and toArray hands out that same array, so callers share storage with the vector,
 * whereas clone copies it. Equality uses the same 1e-05 Euclidean tolerance as Vector2, so a
 * VectorN and a Vector2 with equal coordinates compare equal.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Specific vector class with N Coordinate - dimension vector   <br/>
 * 2, 3, 4  - very usual dimensions   <br/>
 */
public final class VectorN implements Vector {

	private double[] v;

	/**
	 * Initialize vector with 0.0
	 * @param size - the dimensions of vector
	 */
	VectorN(int size) {
		// Java zero-fills the new array, so every coordinate starts at 0.0; a negative size throws
		// NegativeArraySizeException.
		v = new double[size];
	}

	/**
	 * The dimension of vector is automatically
	 * assigned with a length of the given vector array 
	 * @param va The array of coordinates
	 */
	VectorN(double ... va) {
		this.v = va;
	}

		// implement interface

		public void assign(Vector vv) {
		// The array is replaced only when dimensions differ, so after assign this vector has vv's
		// size.
		if (v.length != vv.size())
			v = new double[vv.size()];
		System.arraycopy(vv.toArray(), 0, v, 0, v.length);
	}

	public double get(int i) {
		return v[i];
	}

	public double getX() {
		// getX, getY, setX, setY and setXY need at least one or two elements; a shorter array
		// throws ArrayIndexOutOfBoundsException.
		return v[0];
	}

	public double getY() {
		return v[1];
	}

	public void setX(double x) {
		v[0] = x;
	}

	public void setY(double y) {
		v[1] = y;
	}

	public void setXY(double x, double y) {
		v[0] = x;
		v[1] = y;
	}

	public void set(int i, double va) {
		v[i] = va;
	}

	public double len(Vector vv) {
		// Mismatched dimensions throw before the loop; from [0,0,0] to [1,2,2] the sum of squares
		// is 9 and the result is 3.
		if (vv.size() != size())
			throw new IndexOutOfBoundsException("scale(Vector vv): vv.size() != size()");
		double sc = 0.0;
		double[] varg = vv.toArray();
		for (int i = 0; i < size(); i++) {
			double dd = v[i] - varg[i];
			sc += dd * dd;
		}
		return Math.sqrt(sc);
	}

	public int size() {
		return v.length;
	}

	public double norm() {
		double sc = 0.0;
		// An empty vector skips the loop and has norm 0.
		for (int i = 0; i < size(); i++)
			sc += v[i] * v[i];
		return Math.sqrt(sc);
	}

	public double scale(Vector vv) throws IndexOutOfBoundsException {
		if (vv.size() != size())
			throw new IndexOutOfBoundsException("scale(Vector vv): vv.size() != size()");
		double sc = 0.0;
		double[] varg = vv.toArray();
		for (int i = 0; i < size(); i++)
			sc += v[i] * varg[i];
		return sc;
	}

	public boolean hasNaN() {
		for (double xx : v) if (Double.isNaN(xx)) return true;
		return false;
	}

	@NotNull
	public VectorN sum(@NotNull Vector v1, @NotNull Vector v2) {
		int n = size();
		double[] d1 = v1.toArray();
		double[] d2 = v2.toArray();
		// The loop runs over this vector's size: an operand with fewer elements throws
		// ArrayIndexOutOfBoundsException, and extra elements are ignored. Each index is read
		// before it is written, so v1 or v2 may be this vector.
		for (int i=0; i<n; i++)
			this.v[i] = d1[i] + d2[i];
		return this;
	}

	@NotNull
	public VectorN sub(@NotNull Vector v1, @NotNull Vector v2) {
		int n = size();
		double[] d1 = v1.toArray();
		double[] d2 = v2.toArray();
		for (int i=0; i<n; i++)
			this.v[i] = d1[i] - d2[i];
		return this;
	}

	@NotNull
	public VectorN mult(@NotNull Vector v1, double a) {
		int n = size();
		double[] d1 = v1.toArray();
		for (int i=0; i<n; i++)
			this.v[i] = d1[i]*a;
		return this;
	}

	@NotNull
	public VectorN div(Vector v1, double a) {
		int n = size();
		double[] d1 = v1.toArray();
		for (int i=0; i<n; i++)
			this.v[i] = d1[i]/a;
		return this;
	}

	@NotNull
	public Vector assignSum(@NotNull Vector v) {
		return sum(this,v);
	}

	@NotNull
	public Vector assignSub(@NotNull Vector v) {
		return sub(this,v);
	}

	@NotNull
	public Vector assignMult(double a) {
		return mult(this,a);
	}

	@NotNull
	public Vector assignDiv(double a) {
		return div(this,a);
	}

	@NotNull
	public double[] toArray() {
		return v;
	}

	/**
	 * returns vector  representation in string format 
	 * for example [x , y , z  .......]
	 */
	public String toString() {
		return Arrays.toString(v);
	}

	// override Object methods

	@Override
	public VectorN clone() {
		try {
			VectorN res = (VectorN) super.clone();
			// Unlike the constructor, clone gives the copy its own array, so later writes to
			// either vector stay separate.
			res.v = v.clone();
			return res;
		} catch (CloneNotSupportedException e) {
			//never happens
			throw new RuntimeException(e);
		}
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof Vector))
			return false;
		return equals((Vector) obj, 1e-05);
	}

	public boolean equals(Vector vv, double eps) {
		if (vv == null)
			return false;
		if (this == vv)
			return true;
		if (v.length != vv.size())
			return false;
		int n = v.length;
		double ddn = 0.0;
		double[] varg = vv.toArray();
		for (int i = 0; i < n; i++) {
			double dd = varg[i]-v[i];
			ddn += dd*dd;
		}
		// [1,2,3] and [1,2,3.000001] differ by a squared 1e-12, below 1e-10, so they are equal at
		// the default tolerance.
		return ddn < eps*eps;
	}

	@Override
	public int hashCode() {
		int rc = 0;
		for (double xx : v) {
			long b = Double.doubleToLongBits(xx);
			// With two elements this yields the same hash as a Vector2 holding the same
			// coordinates.
			rc ^= (int) (b ^ (b >>> 32));
		}
		return rc;
	}

}
