/*
 * Pins the contract of CollectionToArray: the collection's iterator, not size(), decides how many
 * elements come out, an empty result is the shared EMPTY_ARRAY, and toArrayInto fills a big enough
 * array in place or allocates one of the same runtime type.
 */
package app.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionToArrayTest {

	/**
	 * Immutable three-element list that several cases reuse.
	 */
	private static final List<String> ABC = List.of( "a", "b", "c" );

	@Test
	public void toArrayCopiesInOrder() {
		assertArrayEquals( new Object[]{"a", "b", "c"}, CollectionToArray.toArray( ABC ) );
		// An empty input must return the shared constant, not a fresh zero-length array.
		assertSame( CollectionToArray.EMPTY_ARRAY, CollectionToArray.toArray( List.of() ) );
	}


	@Test
	public void toArrayFollowsTheIterator() {
		List<String> five = List.of( "a", "b", "c", "d", "e" );
		// size() says 2 but the iterator gives five, and all five come out.
		assertArrayEquals( five.toArray(), CollectionToArray.toArray( new Sized( 2, five ) ) );
		// size() says 5 but the iterator gives two, so the result is trimmed to length 2.
		assertArrayEquals( new Object[]{"a", "b"}, CollectionToArray.toArray( new Sized( 5, List.of( "a", "b" ) ) ) );
		// A nonzero size() with an empty iterator still yields the shared empty array.
		assertSame( CollectionToArray.EMPTY_ARRAY, CollectionToArray.toArray( new Sized( 3, List.of() ) ) );
	}


	@Test
	public void toArrayIntoFillsAndMarksTheEndOrMakesANewArray() {
		String[] big = {"x", "x", "x", "x", "x"};
		assertSame( big, CollectionToArray.toArrayInto( ABC, big ) );
		// The slot right after the last element is set to null as an end marker; index 4 keeps its
		// "x".
		assertArrayEquals( new String[]{"a", "b", "c", null, "x"}, big );

		String[] small = new String[1];
		String[] made = CollectionToArray.toArrayInto( ABC, small );
		// The new array keeps the runtime type String[], not Object[].
		assertEquals( String[].class, made.getClass() );
		assertArrayEquals( new String[]{"a", "b", "c"}, made );
		// The array that was too small is left untouched.
		assertNull( small[0] );
	}


	@Test
	public void toArrayIntoFollowsTheIterator() {
		String[] empty = {"x", "x"};
		CollectionToArray.toArrayInto( new Sized( 0, List.of() ), empty );
		// Even with nothing to copy, index 0 gets the null end marker.
		assertArrayEquals( new String[]{null, "x"}, empty );
		// Reported size 2 fits the array of 2 while the iterator is empty; only the absence of an
		// exception is checked.
		CollectionToArray.toArrayInto( new Sized( 2, List.of() ), empty );

		// The array passed in holds 2, the reported size is 2 and the iterator gives 4, so a new
		// String[] of length 4 comes back.
		String[] grown = CollectionToArray.toArrayInto( new Sized( 2, List.of( "a", "b", "c", "d" ) ), new String[2] );
		assertEquals( String[].class, grown.getClass() );
		assertArrayEquals( new String[]{"a", "b", "c", "d"}, grown );

		// A zero-length array with one element iterated gives a new array of exactly one.
		assertArrayEquals( new String[]{"a"}, CollectionToArray.toArrayInto( new Sized( 4, List.of( "a" ) ), new String[0] ) );

		String[] room = {"x", "x", "x", "x"};
		CollectionToArray.toArrayInto( new Sized( 3, List.of( "a" ) ), room );
		// One element, then the null marker at index 1, and indices 2 and 3 left as they were.
		assertArrayEquals( new String[]{"a", null, "x", "x"}, room );
	}


	/** A collection whose size() reports another count than its iterator gives. */
	private static final class Sized extends AbstractCollection<String> {

		/**
		 * Returned by size() no matter what the iterator yields.
		 */
		private final int size;
		private final List<String> items;

		Sized( int size, List<String> items ) {
			this.size = size;
			this.items = items;
		}

		@Override
		public Iterator<String> iterator() {
			return this.items.iterator();
		}

		@Override
		public int size() {
			return this.size;
		}
	}

}
