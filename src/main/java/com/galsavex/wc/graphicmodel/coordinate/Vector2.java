/*
 * A mutable two-element vector whose coordinates live in two double fields. The binary operations
 * sum, sub, mult and div overwrite this vector with their result and return it. The assign forms
 * update it in place. Either way calls can be chained and no new vector is made. Distance, norm
 * and dot product use only x and y. Equality is tolerance based: it accepts any Vector of size 2,
 * VectorN included, within a Euclidean distance of 1e-05.
 */
package com.galsavex.wc.graphicmodel.coordinate;

import org.jetbrains.annotations.NotNull;

/**
 * Specific vector class with 2 elements [x, y] <br/>
 * Proxy class for allowing all library operations for VectorN
 */
public final class Vector2 implements Vector {

	private double x;
	private double y;

	/**
	 * No-arg constructor. Initialize vector with [0.0 0.0]
	 */
	Vector2() {
		x = 0.0D;
		y = 0.0D;
	}

	/**
	 * Initializes vector's elements with given arguments
	 * 
	 * @param x
	 *            - the first coordinates;
	 * @param y
	 *            - the second coordinates;
	 */
	Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	// implement interface
	public void assign(Vector v) {
		if (this == v)
			return;
		x = v.getX();
		y = v.getY();
	}

	public double get(int i) {
		// Index 0 selects x and every other index, negative or beyond 1, selects y, so this never
		// throws.
		return (i == 0 ? x : y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void set(int i, double v) {
		if (i == 0)
			x = v;
		else
			y = v;
	}

	public double len(Vector v) {
		// Math.hypot gives the Euclidean distance without overflow in the squared differences;
		// from [0,0] to [3,4] the result is 5.
		return Math.hypot(x - v.getX(), y - v.getY());
	}

	public int size() {
		return 2;
	}

	public double norm() {
		return Math.hypot(x, y);
	}

	public double scale(Vector v) throws IndexOutOfBoundsException {
		// The dot product of the first two coordinates only, for example [1,2] and [3,4] give 11.
		return x * v.getX() + y * v.getY();
	}

	public boolean hasNaN() {
		return Double.isNaN(x) || Double.isNaN(y);
	}

	@NotNull
	public Vector2 sum(@NotNull Vector v1, @NotNull Vector v2) {
		if (v1.size() != 2 && v2.size() != 2)
			throw new IllegalArgumentException(
					"sum: size = 2, v1.size()= " + v1.size() + " v2.size()=" + v2.size());
		// x is written before y is computed, but y reads only the operands' y values, so v1 or v2
		// may be this vector itself.
		x = v1.getX() + v2.getX();
		y = v1.getY() + v2.getY();
		return this;
	}

	@NotNull
	public Vector2 sub(@NotNull Vector v1, @NotNull Vector v2) {
		if (v1.size() != 2 && v2.size() != 2)
			throw new IllegalArgumentException(
					"sub: size = 2, v1.size()= " + v1.size() + " v2.size()=" + v2.size());
		x = v1.getX() - v2.getX();
		y = v1.getY() - v2.getY();
		return this;
	}

	@NotNull
	public Vector2 mult(@NotNull Vector v1, double a) {
		if (v1.size() != 2)
			throw new IllegalArgumentException("mult: size = 2, v1.size()= "+v1.size());
		x = v1.getX() * a;
		y = v1.getY() * a;
		return this;
	}

	@NotNull
	public Vector2 div(Vector v1, double a) {
		if (v1.size() != 2)
			throw new IllegalArgumentException("div: size = 2, v1.size()= "+v1.size());
		x = v1.getX() / a;
		y = v1.getY() / a;
		return this;
	}

	@NotNull
	public Vector assignSum(@NotNull Vector v) {
		if (v.size() != 2)
			throw new IllegalArgumentException("assignSum: size = 2, v1.size()= "+v.size());
		x += v.getX();
		y += v.getY();
		return this;
	}

	@NotNull
	public Vector assignSub(@NotNull Vector v) {
		if (v.size() != 2)
			throw new IllegalArgumentException("assignSub: size = 2, v1.size()= "+v.size());
		x -= v.getX();
		y -= v.getY();
		return this;
	}

	@NotNull
	public Vector assignMult(double a) {
		x *= a;
		y *= a;
		return this;
	}

	@NotNull
	public Vector assignDiv(double a) {
		// Division by zero follows IEEE rules: non-zero coordinates become infinite and zero ones
		// NaN, which hasNaN detects.
		x /= a;
		y /= a;
		return this;
	}

	@NotNull
	public double[] toArray() {
		double[] v = new double[2];
		v[0] = x;
		v[1] = y;
		return v;
	}

	public String toString() {
		StringBuilder res = new StringBuilder();
		res.append('[');
		res.append(x);
		res.append(',');
		res.append(y);
		res.append(']');
		return res.toString();
	}

	// override Object methods

	@Override
	public Vector2 clone() {
		try {
			// Both fields are primitives, so the field copy made by Object.clone is fully
			// independent; the checked exception is rethrown unchecked.
			return (Vector2) super.clone();
		} catch (CloneNotSupportedException e) {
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

	public boolean equals(Vector v, double eps) {
		if (v == null)
			return false;
		if (this == v)
			return true;
		if (v.size() != 2)
			return false;
		double dx = x - v.get(0);
		double dy = y - v.get(1);
		// Squared distance is compared with eps squared, avoiding a square root: [0,0] against
		// [3e-6,4e-6] gives 2.5e-11 < 1e-10, so they are equal at the default 1e-05. A NaN
		// coordinate makes the test false.
		return dx * dx + dy * dy < eps * eps;
	}

	@Override
	public int hashCode() {
		int rc = 0;
		long b = Double.doubleToLongBits(x);
		// Each double's 64 bits are folded to 32 by XORing its halves, and the two results are
		// XORed, so [1,2] and [2,1] share a hash code.
		rc ^= (int) (b ^ (b >>> 32));
		b = Double.doubleToLongBits(y);
		rc ^= (int) (b ^ (b >>> 32));
		return rc;
	}

}
