package com.pelnenor.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sun.jna.Pointer;

import java.util.Date;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.Map;

import org.junit.Test;

/**
 * The conversions of NTypes that need no native library.
 */
public class NTypesTest {

	private enum Order implements NEnum {
		NONE(0x00), ASCENDING(0x01), DESCENDING(0x02), POLAR(0x10);

		private final int value;

		Order(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static final Map<Integer, Order> LOOKUP = NTypes.getEnumMap(Order.class);

	@Test
	public void flagSetSplitsMaskAndPacksBack() {
		EnumSet<Order> set = NTypes.getEnumSet(0x11, LOOKUP, Order.class);
		assertEquals(EnumSet.of(Order.ASCENDING, Order.POLAR), set);
		assertEquals(0x11, NTypes.getValue(set));
		assertEquals(EnumSet.noneOf(Order.class), NTypes.getEnumSet(0, LOOKUP, Order.class));
	}

	@Test(expected = IllegalArgumentException.class)
	public void flagSetRefusesBitsWithoutConstant() {
		NTypes.getEnumSet(0x21, LOOKUP, Order.class);
	}

	@Test(expected = IllegalArgumentException.class)
	public void enumRefusesValueWithoutConstant() {
		NTypes.getEnum(3, LOOKUP);
	}

	@Test
	public void equalCallbackParametersShareOnePointerUntilAllAreFreed() {
		// A listener is removed with a callback made again; it must carry the same parameter.
		Object target = new Object();
		EventListener listener = new EventListener() {
		};
		Pointer p1 = NTypes.getPointerForObject(new NTypes.CallbackParam(target, listener));
		Pointer p2 = NTypes.getPointerForObject(new NTypes.CallbackParam(target, listener));
		assertEquals(p1, p2);
		NTypes.freeObjectPointer(p1);
		assertSame(listener, ((NTypes.CallbackParam) NTypes.getObjectFromPointer(p2)).getListener());
		NTypes.freeObjectPointer(p2);
		assertNull(NTypes.getObjectFromPointer(p2));
	}

	@Test
	public void datesRoundTripOnBothClocks() {
		Date date = new Date(1700000000123L);
		assertEquals(date, NTypes.toDate(NTypes.toNativeDate(date, false), false));
		assertEquals(date.getTime(), NTypes.toNativeDate(date, true));
	}
}
