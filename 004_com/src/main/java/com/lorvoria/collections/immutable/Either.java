/*
 * Holds exactly one of two values, a bad one or a good one, as one of two private subclasses made
 * by the static factories bad and good. Each abstract operation is written twice. The bad side
 * applies functions only to its bad value and passes anything aimed at the good side through
 * unchanged. The good side does the mirror image. Equality compares the Optional of the matching
 * side, and the hash is a constant.
 */
package com.lorvoria.collections.immutable;

import com.lorvoria.functional.closures.F;

/**
 * Represents a choice between two other values.
 */
public abstract class Either<Bad, Good> {

	public static <Bad, Good> Either<Bad, Good> bad(Bad value) {
		return new BadEither<Bad, Good>(value);
	}

	public static <Bad, Good> Either<Bad, Good> good(Good value) {
		return new GoodEither<Bad, Good>(value);
	}
	
	public abstract Optional<Bad> getBad();
	
	public abstract Optional<Good> getGood();
	
	public abstract boolean isBad();
	
	public final boolean isGood() {
		return !isBad();
	}
	
	/**
	 * Applies exactly one of the two functions, chosen by which side this holds; the other
	 * function is never called.
	 */
	public abstract <T> T fold(F<Bad, T> badFn, F<Good, T> goodFn);
	
	public abstract Bad badOr(Bad badDefault);

	public abstract Good goodOr(Good goodDefault);

	public abstract <C> Either<C, Good> mapBad(F<Bad, C> f);

	public abstract <C> Either<Bad, C> mapGood(F<Good, C> f);
	
	public abstract Optional<Good> toOptional();
	
	/**
	 * Returning a constant keeps equal instances on equal hashes, but every Either shares one
	 * hash.
	 */
	public int hashCode() {
		return 42;
	}

	public boolean equals(Object obj) {
		return obj instanceof Either && eq((Either<?, ?>)obj);
	}

	/**
	 * A bad and a good never compare equal. For bad(1) against good(1), getBad gives some(1)
	 * against none, so the first test fails, and isGood is false, so the second fails too.
	 */
	private boolean eq(Either<?, ?> obj) {
		return (isBad() && getBad().equals(obj.getBad())) ||
			(isGood() && getGood().equals(obj.getGood()));
	}

	public abstract Either<Good, Bad> flip();

	private static final class BadEither<Bad, Good> extends Either<Bad, Good> {
		private final Bad bad;

		public BadEither(Bad bad) {
			this.bad = bad;
		}

		public Optional<Bad> getBad() {
			return Optional.some(bad);
		}

		public Optional<Good> getGood() {
			return Optional.none();
		}

		public boolean isBad() {
			return true;
		}

		public <T> T fold(F<Bad, T> badFn, F<Good, T> goodFn) {
			return badFn.apply(bad);
		}

		public Bad badOr(Bad badDefault) {
			return bad;
		}
		
		public Good goodOr(Good goodDefault) {
			return goodDefault;
		}

		public <C> Either<C, Good> mapBad(F<Bad, C> f) {
			return Either.bad(f.apply(bad));
		}

		public <C> Either<Bad, C> mapGood(F<Good, C> f) {
			// Builds a new bad Either so the good type parameter can change; f is not called.
			return Either.bad(bad);
		}

		public Optional<Good> toOptional() {
			return Optional.none();
		}

		/**
		 * The bad value becomes the good value of the result, so flipping twice gives an equal
		 * Either.
		 */
		public Either<Good, Bad> flip() {
			return good(bad);
		}

		public String toString() {
			return "Either.bad(" + bad.toString() + ")";
		}
	}

	private static final class GoodEither<Bad, Good> extends Either<Bad, Good> {
		private final Good good;

		public GoodEither(Good good) {
			this.good = good;
		}

		public Optional<Bad> getBad() {
			return Optional.none();
		}

		public Optional<Good> getGood() {
			return Optional.some(good);
		}

		public boolean isBad() {
			return false;
		}

		public <T> T fold(F<Bad, T> badFn, F<Good, T> goodFn) {
			return goodFn.apply(good);
		}

		public Bad badOr(Bad badDefault) {
			return badDefault;
		}

		public Good goodOr(Good goodDefault) {
			return good;
		}

		public <C> Either<C, Good> mapBad(F<Bad, C> f) {
			return Either.good(good);
		}

		public <C> Either<Bad, C> mapGood(F<Good, C> f) {
			return Either.good(f.apply(good));
		}

		public Optional<Good> toOptional() {
			return Optional.some(good);
		}

		public Either<Good, Bad> flip() {
			return Either.bad(good);
		}

		public String toString() {
			return "Either.good(" + good.toString() + ")";
		}
	}
}
