/*
 * Abstract base for the value that completes an ellipsoid definition, with three nested variants:
 * semi-minor axis, inverse flattening, and a sphere flag. Each variant wraps one primitive field.
 * Each defines equals as "same variant class and same value", which CD_Ellipsoid relies on when
 * comparing ellipsoids. Cloning goes through the shared clone method here.
 */
package com.galsavex.wc.spatial_referencing.CD_Datum;

import java.io.Serializable;

/**
 * 用于定义椭球体的第二个参数的抽象类。
 */
public abstract class CD_SecondDefiningParameter implements Serializable, Cloneable
{

	/**
	 * 构造方法。
	 */
	protected CD_SecondDefiningParameter()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies the fields and does not throw, because this class implements
		// Cloneable. A shallow copy is enough since each variant holds only one primitive.
		return super.clone();
	}

	/**
	 * 短轴长度。
	 */
	public static class SemiMinorAxis extends CD_SecondDefiningParameter
	{
		private double semiMinorAxis;

		/**
		 * 构造方法。
		 * @param semiMinorAxis 短轴长度。
		 */
		public SemiMinorAxis(double semiMinorAxis)
		{
			this.semiMinorAxis = semiMinorAxis;
		}

		/**
		 * 获取semiMinorAxis属性。
		 * @return semiMinorAxis
		 */
		public double getSemiMinorAxis()
		{
			return semiMinorAxis;
		}

		/**
		 * 设置semiMinorAxis属性。
		 * @param semiMinorAxis 要设置的semiMinorAxis值
		 */
		public void setSemiMinorAxis(double semiMinorAxis)
		{
			this.semiMinorAxis = semiMinorAxis;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof SemiMinorAxis))
			{
				return false;
			}
			SemiMinorAxis other = (SemiMinorAxis) obj;
			// The instanceof test rejects the other variants. Comparing with == means NaN never
			// matches, while 0.0 matches -0.0.
			return other.semiMinorAxis == this.semiMinorAxis;
		}
	}

	/**
	 * 反扁率。
	 */
	public static class InverseFlattening extends CD_SecondDefiningParameter
	{
		private double inverseFlattening;

		/**
		 * 构造方法。
		 * @param inverseFlattening 反扁率。
		 */
		public InverseFlattening(double inverseFlattening)
		{
			this.inverseFlattening = inverseFlattening;
		}

		/**
		 * 获取inverseFlattening属性。
		 * @return inverseFlattening
		 */
		public double getInverseFlattening()
		{
			return inverseFlattening;
		}

		/**
		 * 设置inverseFlattening属性。
		 * @param inverseFlattening 要设置的inverseFlattening值
		 */
		public void setInverseFlattening(double inverseFlattening)
		{
			this.inverseFlattening = inverseFlattening;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof InverseFlattening))
			{
				return false;
			}
			InverseFlattening other = (InverseFlattening) obj;
			// The same rules apply: another variant class gives false, and NaN never equals
			// itself.
			return other.inverseFlattening == this.inverseFlattening;
		}
	}

	/**
	 * 球体。
	 */
	public static class Sphere extends CD_SecondDefiningParameter
	{
		/**
		 * Sphere has no setter, so its flag cannot change after construction.
		 */
		private boolean isSphere;

		/**
		 * 构造方法。
		 * @param isSphere 是否球体。
		 */
		public Sphere(boolean isSphere)
		{
			this.isSphere = isSphere;
		}

		/**
		 * 是否是球体。
		 * @return 当所有轴相等时为true，否则为false。
		 */
		public boolean isSphere()
		{
			return isSphere;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Sphere))
			{
				return false;
			}
			Sphere other = (Sphere) obj;
			return other.isSphere == this.isSphere;
		}
	}
}
