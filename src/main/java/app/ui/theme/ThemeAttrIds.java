/*
 * Holds only static data: int arrays ATTRS_1 to ATTRS_143, and int constants that name fixed
 * positions inside some of those arrays. The two kinds are linked only by name and by position.
 * ATTRS_n_INDEX_i is correct only while slot i of ATTRS_n still holds the value it was written
 * for, so any change to an array's order or length means re-checking every constant with the same
 * n. Only some arrays have index constants, and even in those arrays some slots have no constant.
 * The class is abstract and has no methods, so it cannot be instantiated directly and serves only
 * as a place to keep these fields.
 */
package app.ui.theme;

/**
 * Attribute resource id arrays, each followed by the indices of single attributes within it.
 * An index constant named ATTRS_n_INDEX_i is the position i within the array ATTRS_n.
 */
public abstract class ThemeAttrIds {

	/**
	 * Every index field here is a compile-time constant: static, final, int, with a literal
	 * initializer. Java copies such values into each class that reads them, so a class that is not
	 * recompiled after a change keeps the old slot number. ATTRS_20 holds 27 values, so its valid
	 * slots are 0 to 26, and this group names all 27 with no gap. For example,
	 * ATTRS_20[ATTRS_20_INDEX_0] is 2130968645, and ATTRS_20[ATTRS_20_INDEX_26] is 2130969924, the
	 * last value.
	 */
	public static final int ATTRS_20_INDEX_0 = 0;

	public static final int ATTRS_20_INDEX_1 = 1;

	public static final int ATTRS_20_INDEX_2 = 2;

	public static final int ATTRS_20_INDEX_3 = 3;

	public static final int ATTRS_20_INDEX_4 = 4;

	public static final int ATTRS_20_INDEX_5 = 5;

	public static final int ATTRS_20_INDEX_6 = 6;

	public static final int ATTRS_20_INDEX_7 = 7;

	public static final int ATTRS_20_INDEX_8 = 8;

	public static final int ATTRS_20_INDEX_9 = 9;

	public static final int ATTRS_20_INDEX_10 = 10;

	public static final int ATTRS_20_INDEX_11 = 11;

	public static final int ATTRS_20_INDEX_12 = 12;

	public static final int ATTRS_20_INDEX_13 = 13;

	public static final int ATTRS_20_INDEX_14 = 14;

	public static final int ATTRS_20_INDEX_15 = 15;

	public static final int ATTRS_20_INDEX_16 = 16;

	public static final int ATTRS_20_INDEX_17 = 17;

	/**
	 * Slot 18 of ATTRS_20 is where the run of values from 2130968645 to 2130968683 ends.
	 * ATTRS_20[ATTRS_20_INDEX_18] is 2130969175. If a value is added to that run, this constant
	 * and every constant after it must go up by one.
	 */
	public static final int ATTRS_20_INDEX_18 = 18;

	public static final int ATTRS_20_INDEX_19 = 19;

	public static final int ATTRS_20_INDEX_20 = 20;

	public static final int ATTRS_20_INDEX_21 = 21;

	public static final int ATTRS_20_INDEX_22 = 22;

	public static final int ATTRS_20_INDEX_23 = 23;

	public static final int ATTRS_20_INDEX_24 = 24;

	public static final int ATTRS_20_INDEX_25 = 25;

	public static final int ATTRS_20_INDEX_26 = 26;

	/**
	 * ATTRS_23 holds five values, but only slots 0 to 2 have constants. ATTRS_23[ATTRS_23_INDEX_2]
	 * is 2130969218. Slots 3 and 4 hold 2130969623 and 2130969631, and no constant names them, so
	 * code that needs them has to find their slot another way.
	 */
	public static final int ATTRS_23_INDEX_0 = 0;

	public static final int ATTRS_23_INDEX_1 = 1;

	public static final int ATTRS_23_INDEX_2 = 2;

	/**
	 * ATTRS_24 holds 24 values, in slots 0 to 23. Constants cover slots 0 to 21 and slot 23, but
	 * not slot 22, which holds 2130969631. ATTRS_24[ATTRS_24_INDEX_0] is 16843039, and
	 * ATTRS_24[ATTRS_24_INDEX_3] is 2130968665.
	 */
	public static final int ATTRS_24_INDEX_0 = 0;

	public static final int ATTRS_24_INDEX_1 = 1;

	public static final int ATTRS_24_INDEX_2 = 2;

	public static final int ATTRS_24_INDEX_3 = 3;

	public static final int ATTRS_24_INDEX_4 = 4;

	public static final int ATTRS_24_INDEX_5 = 5;

	public static final int ATTRS_24_INDEX_6 = 6;

	public static final int ATTRS_24_INDEX_7 = 7;

	public static final int ATTRS_24_INDEX_8 = 8;

	public static final int ATTRS_24_INDEX_9 = 9;

	public static final int ATTRS_24_INDEX_10 = 10;

	public static final int ATTRS_24_INDEX_11 = 11;

	public static final int ATTRS_24_INDEX_12 = 12;

	public static final int ATTRS_24_INDEX_13 = 13;

	public static final int ATTRS_24_INDEX_14 = 14;

	public static final int ATTRS_24_INDEX_15 = 15;

	public static final int ATTRS_24_INDEX_16 = 16;

	public static final int ATTRS_24_INDEX_17 = 17;

	public static final int ATTRS_24_INDEX_18 = 18;

	public static final int ATTRS_24_INDEX_19 = 19;

	public static final int ATTRS_24_INDEX_20 = 20;

	public static final int ATTRS_24_INDEX_21 = 21;

	/**
	 * This constant jumps from 21 to 23. Slot 22, which holds 2130969631, has no name.
	 * ATTRS_24[ATTRS_24_INDEX_23] is 2130969636, the last value in the array. A value added
	 * anywhere before it would shift this slot to 24.
	 */
	public static final int ATTRS_24_INDEX_23 = 23;

	/**
	 * ATTRS_28 holds 11 values, but only slot 0, holding 2130968749, has a constant. Values added
	 * to the end of ATTRS_28 leave this constant correct; a value added at the front does not.
	 */
	public static final int ATTRS_28_INDEX_0 = 0;

	/**
	 * ATTRS_30 holds 42 values, so its valid slots are 0 to 41. This group names every slot except
	 * 38. ATTRS_30[ATTRS_30_INDEX_0] is 16842804, and ATTRS_30[ATTRS_30_INDEX_7] is 2130968769,
	 * the first value after the leading run of seven smaller values.
	 */
	public static final int ATTRS_30_INDEX_0 = 0;

	public static final int ATTRS_30_INDEX_1 = 1;

	public static final int ATTRS_30_INDEX_2 = 2;

	public static final int ATTRS_30_INDEX_3 = 3;

	public static final int ATTRS_30_INDEX_4 = 4;

	public static final int ATTRS_30_INDEX_5 = 5;

	public static final int ATTRS_30_INDEX_6 = 6;

	public static final int ATTRS_30_INDEX_7 = 7;

	public static final int ATTRS_30_INDEX_8 = 8;

	public static final int ATTRS_30_INDEX_9 = 9;

	public static final int ATTRS_30_INDEX_10 = 10;

	public static final int ATTRS_30_INDEX_11 = 11;

	public static final int ATTRS_30_INDEX_12 = 12;

	public static final int ATTRS_30_INDEX_13 = 13;

	public static final int ATTRS_30_INDEX_14 = 14;

	public static final int ATTRS_30_INDEX_15 = 15;

	public static final int ATTRS_30_INDEX_16 = 16;

	public static final int ATTRS_30_INDEX_17 = 17;

	public static final int ATTRS_30_INDEX_18 = 18;

	public static final int ATTRS_30_INDEX_19 = 19;

	public static final int ATTRS_30_INDEX_20 = 20;

	public static final int ATTRS_30_INDEX_21 = 21;

	public static final int ATTRS_30_INDEX_22 = 22;

	public static final int ATTRS_30_INDEX_23 = 23;

	public static final int ATTRS_30_INDEX_24 = 24;

	public static final int ATTRS_30_INDEX_25 = 25;

	public static final int ATTRS_30_INDEX_26 = 26;

	public static final int ATTRS_30_INDEX_27 = 27;

	public static final int ATTRS_30_INDEX_28 = 28;

	public static final int ATTRS_30_INDEX_29 = 29;

	public static final int ATTRS_30_INDEX_30 = 30;

	public static final int ATTRS_30_INDEX_31 = 31;

	public static final int ATTRS_30_INDEX_32 = 32;

	public static final int ATTRS_30_INDEX_33 = 33;

	public static final int ATTRS_30_INDEX_34 = 34;

	public static final int ATTRS_30_INDEX_35 = 35;

	public static final int ATTRS_30_INDEX_36 = 36;

	public static final int ATTRS_30_INDEX_37 = 37;

	/**
	 * The constants jump from 37 to 39 here. Slot 38 holds 2130969631 and has no name.
	 * ATTRS_30[ATTRS_30_INDEX_37] is 2130969623, and ATTRS_30[ATTRS_30_INDEX_39] is 2130969643.
	 * ATTRS_30_INDEX_41 reaches 2130969835, the last value.
	 */
	public static final int ATTRS_30_INDEX_39 = 39;

	public static final int ATTRS_30_INDEX_40 = 40;

	public static final int ATTRS_30_INDEX_41 = 41;

	/**
	 * ATTRS_33 holds exactly two values, 2130968809 and 2130968812, and both slots have a
	 * constant. Any third slot would have to be added at index 2 for these two constants to stay
	 * correct.
	 */
	public static final int ATTRS_33_INDEX_0 = 0;

	public static final int ATTRS_33_INDEX_1 = 1;

	/**
	 * ATTRS_34 holds three values, and the constants for slots 0, 1 and 2 cover all of them.
	 * ATTRS_34[ATTRS_34_INDEX_1] is 2130969387, the same value that ATTRS_108 holds at its only
	 * slot.
	 */
	public static final int ATTRS_34_INDEX_0 = 0;

	public static final int ATTRS_34_INDEX_1 = 1;

	public static final int ATTRS_34_INDEX_2 = 2;

	/**
	 * ATTRS_49 holds 2130968688 and 2130968689, and both slots are named. Its slot 0 holds the
	 * same value as ATTRS_51's only slot, but the two arrays are separate objects with separate
	 * constants.
	 */
	public static final int ATTRS_49_INDEX_0 = 0;

	public static final int ATTRS_49_INDEX_1 = 1;

	/**
	 * ATTRS_50 holds 17 values, in slots 0 to 16. Constants name slots 0 to 12 and slots 15 and
	 * 16, but not slots 13 and 14, which hold 2130969623 and 2130969631.
	 * ATTRS_50[ATTRS_50_INDEX_4] is 2130969027.
	 */
	public static final int ATTRS_50_INDEX_0 = 0;

	public static final int ATTRS_50_INDEX_1 = 1;

	public static final int ATTRS_50_INDEX_2 = 2;

	public static final int ATTRS_50_INDEX_3 = 3;

	public static final int ATTRS_50_INDEX_4 = 4;

	public static final int ATTRS_50_INDEX_5 = 5;

	public static final int ATTRS_50_INDEX_6 = 6;

	public static final int ATTRS_50_INDEX_7 = 7;

	public static final int ATTRS_50_INDEX_8 = 8;

	public static final int ATTRS_50_INDEX_9 = 9;

	public static final int ATTRS_50_INDEX_10 = 10;

	public static final int ATTRS_50_INDEX_11 = 11;

	public static final int ATTRS_50_INDEX_12 = 12;

	/**
	 * The constants jump from 12 to 15. ATTRS_50[ATTRS_50_INDEX_12] is 2130969586,
	 * ATTRS_50[ATTRS_50_INDEX_15] is 2130969643, and ATTRS_50[ATTRS_50_INDEX_16] is 2130969918,
	 * the last value. These numbers are the source of truth, so re-check them against the array if
	 * ATTRS_50 is edited.
	 */
	public static final int ATTRS_50_INDEX_15 = 15;

	public static final int ATTRS_50_INDEX_16 = 16;

	/**
	 * ATTRS_51 holds one value, so 0 is its only valid slot. Any other index would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int ATTRS_51_INDEX_0 = 0;

	/**
	 * ATTRS_55 holds three values, 16843017, 16843264 and 2130969145, and slots 0 to 2 each have a
	 * constant.
	 */
	public static final int ATTRS_55_INDEX_0 = 0;

	public static final int ATTRS_55_INDEX_1 = 1;

	public static final int ATTRS_55_INDEX_2 = 2;

	/**
	 * ATTRS_74 holds seven values, and slots 0 to 6 are all named. ATTRS_74[ATTRS_74_INDEX_2] is
	 * 2130969017, the first value after the two smaller ones at the front.
	 */
	public static final int ATTRS_74_INDEX_0 = 0;

	public static final int ATTRS_74_INDEX_1 = 1;

	public static final int ATTRS_74_INDEX_2 = 2;

	public static final int ATTRS_74_INDEX_3 = 3;

	public static final int ATTRS_74_INDEX_4 = 4;

	public static final int ATTRS_74_INDEX_5 = 5;

	public static final int ATTRS_74_INDEX_6 = 6;

	/**
	 * ATTRS_75 holds 22 values, in slots 0 to 21. Constants name slots 0 to 16 and 19 to 21. Slots
	 * 17 and 18, holding 2130969623 and 2130969631, have no name. ATTRS_75[ATTRS_75_INDEX_6] is
	 * 2130968665.
	 */
	public static final int ATTRS_75_INDEX_0 = 0;

	public static final int ATTRS_75_INDEX_1 = 1;

	public static final int ATTRS_75_INDEX_2 = 2;

	public static final int ATTRS_75_INDEX_3 = 3;

	public static final int ATTRS_75_INDEX_4 = 4;

	public static final int ATTRS_75_INDEX_5 = 5;

	public static final int ATTRS_75_INDEX_6 = 6;

	public static final int ATTRS_75_INDEX_7 = 7;

	public static final int ATTRS_75_INDEX_8 = 8;

	public static final int ATTRS_75_INDEX_9 = 9;

	public static final int ATTRS_75_INDEX_10 = 10;

	public static final int ATTRS_75_INDEX_11 = 11;

	public static final int ATTRS_75_INDEX_12 = 12;

	public static final int ATTRS_75_INDEX_13 = 13;

	public static final int ATTRS_75_INDEX_14 = 14;

	public static final int ATTRS_75_INDEX_15 = 15;

	public static final int ATTRS_75_INDEX_16 = 16;

	/**
	 * The constants jump from 16 to 19. ATTRS_75[ATTRS_75_INDEX_16] is 2130969586, and
	 * ATTRS_75[ATTRS_75_INDEX_19] is 2130969702. ATTRS_75_INDEX_21 reaches 2130969881, the last
	 * value.
	 */
	public static final int ATTRS_75_INDEX_19 = 19;

	public static final int ATTRS_75_INDEX_20 = 20;

	public static final int ATTRS_75_INDEX_21 = 21;

	/**
	 * ATTRS_76 holds four values, and slots 0 to 3 are all named. ATTRS_76[ATTRS_76_INDEX_0] is
	 * 16842766, which is also the value at slot 0 of ATTRS_50, ATTRS_90, ATTRS_119 and ATTRS_133.
	 */
	public static final int ATTRS_76_INDEX_0 = 0;

	public static final int ATTRS_76_INDEX_1 = 1;

	public static final int ATTRS_76_INDEX_2 = 2;

	public static final int ATTRS_76_INDEX_3 = 3;

	/**
	 * ATTRS_77 holds 11 values, in slots 0 to 10. Its group starts at 1, because slot 0, holding
	 * 16843277, has no constant. ATTRS_77[ATTRS_77_INDEX_1] is 2130968665, and
	 * ATTRS_77[ATTRS_77_INDEX_5] is 2130968960.
	 */
	public static final int ATTRS_77_INDEX_1 = 1;

	public static final int ATTRS_77_INDEX_2 = 2;

	public static final int ATTRS_77_INDEX_3 = 3;

	public static final int ATTRS_77_INDEX_4 = 4;

	public static final int ATTRS_77_INDEX_5 = 5;

	/**
	 * The constants jump from 5 to 7. Slot 6 holds 2130969491 and has no name.
	 * ATTRS_77[ATTRS_77_INDEX_7] is 2130969571, and ATTRS_77[ATTRS_77_INDEX_10] is 2130969953, the
	 * last value.
	 */
	public static final int ATTRS_77_INDEX_7 = 7;

	public static final int ATTRS_77_INDEX_8 = 8;

	public static final int ATTRS_77_INDEX_9 = 9;

	public static final int ATTRS_77_INDEX_10 = 10;

	/**
	 * ATTRS_78 holds ten values, and slots 0 to 9 are all named. ATTRS_78[ATTRS_78_INDEX_4] is
	 * 2130969216, the first value after the four smaller ones.
	 */
	public static final int ATTRS_78_INDEX_0 = 0;

	public static final int ATTRS_78_INDEX_1 = 1;

	public static final int ATTRS_78_INDEX_2 = 2;

	public static final int ATTRS_78_INDEX_3 = 3;

	public static final int ATTRS_78_INDEX_4 = 4;

	public static final int ATTRS_78_INDEX_5 = 5;

	public static final int ATTRS_78_INDEX_6 = 6;

	public static final int ATTRS_78_INDEX_7 = 7;

	public static final int ATTRS_78_INDEX_8 = 8;

	public static final int ATTRS_78_INDEX_9 = 9;

	/**
	 * ATTRS_80 holds 11 values, in slots 0 to 10. Every slot has a constant except slot 5, which
	 * holds 2130968739. ATTRS_80[ATTRS_80_INDEX_4] is 2130968734.
	 */
	public static final int ATTRS_80_INDEX_0 = 0;

	public static final int ATTRS_80_INDEX_1 = 1;

	public static final int ATTRS_80_INDEX_2 = 2;

	public static final int ATTRS_80_INDEX_3 = 3;

	public static final int ATTRS_80_INDEX_4 = 4;

	/**
	 * This constant jumps over slot 5. ATTRS_80[ATTRS_80_INDEX_6] is 2130968760, and
	 * ATTRS_80[ATTRS_80_INDEX_10] is 2130969920, the last value.
	 */
	public static final int ATTRS_80_INDEX_6 = 6;

	public static final int ATTRS_80_INDEX_7 = 7;

	public static final int ATTRS_80_INDEX_8 = 8;

	public static final int ATTRS_80_INDEX_9 = 9;

	public static final int ATTRS_80_INDEX_10 = 10;

	/**
	 * ATTRS_83 holds 2130968739 and 2130969920, and both slots are named. These are the same two
	 * values found at slots 5 and 10 of ATTRS_80, but each array has its own positions.
	 */
	public static final int ATTRS_83_INDEX_0 = 0;

	public static final int ATTRS_83_INDEX_1 = 1;

	/**
	 * ATTRS_84 holds just 2130969623 and 2130969631. Both slots are named here, even though
	 * several larger arrays leave these same two values without a constant.
	 */
	public static final int ATTRS_84_INDEX_0 = 0;

	public static final int ATTRS_84_INDEX_1 = 1;

	/**
	 * ATTRS_86 holds three values, and slots 0 to 2 are all named. ATTRS_86[ATTRS_86_INDEX_0] is
	 * 16843958.
	 */
	public static final int ATTRS_86_INDEX_0 = 0;

	public static final int ATTRS_86_INDEX_1 = 1;

	public static final int ATTRS_86_INDEX_2 = 2;

	/**
	 * ATTRS_87 differs from ATTRS_86 only at slot 0, which holds 16842804. So ATTRS_87_INDEX_1 and
	 * ATTRS_86_INDEX_1 select the same value, 16844159, and both INDEX_2 constants select
	 * 2130969332, as long as neither array is reordered.
	 */
	public static final int ATTRS_87_INDEX_0 = 0;

	public static final int ATTRS_87_INDEX_1 = 1;

	public static final int ATTRS_87_INDEX_2 = 2;

	/**
	 * ATTRS_89 holds five values, and slots 0 to 4 are all named. ATTRS_89[ATTRS_89_INDEX_4] is
	 * 2130969867.
	 */
	public static final int ATTRS_89_INDEX_0 = 0;

	public static final int ATTRS_89_INDEX_1 = 1;

	public static final int ATTRS_89_INDEX_2 = 2;

	public static final int ATTRS_89_INDEX_3 = 3;

	public static final int ATTRS_89_INDEX_4 = 4;

	/**
	 * ATTRS_99 holds five values, and every slot is named. ATTRS_99[ATTRS_99_INDEX_3] is
	 * 2130969355, the first value after the three smaller ones at the front.
	 */
	public static final int ATTRS_99_INDEX_0 = 0;

	public static final int ATTRS_99_INDEX_1 = 1;

	public static final int ATTRS_99_INDEX_2 = 2;

	public static final int ATTRS_99_INDEX_3 = 3;

	public static final int ATTRS_99_INDEX_4 = 4;

	/**
	 * ATTRS_100 holds 16 values, and slots 0 to 15 are all named with no gap.
	 * ATTRS_100[ATTRS_100_INDEX_0] is 2130968614, and ATTRS_100[ATTRS_100_INDEX_15] is 2130969417.
	 */
	public static final int ATTRS_100_INDEX_0 = 0;

	public static final int ATTRS_100_INDEX_1 = 1;

	public static final int ATTRS_100_INDEX_2 = 2;

	public static final int ATTRS_100_INDEX_3 = 3;

	public static final int ATTRS_100_INDEX_4 = 4;

	public static final int ATTRS_100_INDEX_5 = 5;

	public static final int ATTRS_100_INDEX_6 = 6;

	public static final int ATTRS_100_INDEX_7 = 7;

	public static final int ATTRS_100_INDEX_8 = 8;

	public static final int ATTRS_100_INDEX_9 = 9;

	public static final int ATTRS_100_INDEX_10 = 10;

	public static final int ATTRS_100_INDEX_11 = 11;

	public static final int ATTRS_100_INDEX_12 = 12;

	public static final int ATTRS_100_INDEX_13 = 13;

	public static final int ATTRS_100_INDEX_14 = 14;

	public static final int ATTRS_100_INDEX_15 = 15;

	/**
	 * ATTRS_108 holds the single value 2130969387, so 0 is its only valid slot.
	 */
	public static final int ATTRS_108_INDEX_0 = 0;

	/**
	 * ATTRS_111 holds 12 values, but only slot 0, holding 16842948, is named. Any change at the
	 * front of ATTRS_111 moves the value this constant selects.
	 */
	public static final int ATTRS_111_INDEX_0 = 0;

	/**
	 * ATTRS_113 holds the single value 2130968695, so 0 is its only valid slot.
	 */
	public static final int ATTRS_113_INDEX_0 = 0;

	/**
	 * ATTRS_116 holds ten values, and slots 0 to 9 are all named. Slot 5 holds 2130968929 because
	 * the run of values skips 2130968928, which is not in this array.
	 */
	public static final int ATTRS_116_INDEX_0 = 0;

	public static final int ATTRS_116_INDEX_1 = 1;

	public static final int ATTRS_116_INDEX_2 = 2;

	public static final int ATTRS_116_INDEX_3 = 3;

	public static final int ATTRS_116_INDEX_4 = 4;

	public static final int ATTRS_116_INDEX_5 = 5;

	public static final int ATTRS_116_INDEX_6 = 6;

	public static final int ATTRS_116_INDEX_7 = 7;

	public static final int ATTRS_116_INDEX_8 = 8;

	public static final int ATTRS_116_INDEX_9 = 9;

	/**
	 * ATTRS_117 holds 11 values, in slots 0 to 10. Constants name slots 0 to 6, 9 and 10. Slots 7
	 * and 8, holding 2130969623 and 2130969631, have no name. ATTRS_117[ATTRS_117_INDEX_6] is
	 * 2130968917.
	 */
	public static final int ATTRS_117_INDEX_0 = 0;

	public static final int ATTRS_117_INDEX_1 = 1;

	public static final int ATTRS_117_INDEX_2 = 2;

	public static final int ATTRS_117_INDEX_3 = 3;

	public static final int ATTRS_117_INDEX_4 = 4;

	public static final int ATTRS_117_INDEX_5 = 5;

	public static final int ATTRS_117_INDEX_6 = 6;

	/**
	 * The constants jump from 6 to 9. ATTRS_117[ATTRS_117_INDEX_9] is 2130969702, and
	 * ATTRS_117[ATTRS_117_INDEX_10] is 2130969703, the last value.
	 */
	public static final int ATTRS_117_INDEX_9 = 9;

	public static final int ATTRS_117_INDEX_10 = 10;

	/**
	 * ATTRS_118 holds eight values, in slots 0 to 7, but only slots 2 to 6 are named. Its group
	 * starts at INDEX_2. ATTRS_118[ATTRS_118_INDEX_2] is 16843840, and
	 * ATTRS_118[ATTRS_118_INDEX_6] is 2130969623.
	 */
	public static final int ATTRS_118_INDEX_2 = 2;

	public static final int ATTRS_118_INDEX_3 = 3;

	public static final int ATTRS_118_INDEX_4 = 4;

	public static final int ATTRS_118_INDEX_5 = 5;

	public static final int ATTRS_118_INDEX_6 = 6;

	/**
	 * ATTRS_121 holds ten values, and slots 0 to 9 are all named. ATTRS_121[ATTRS_121_INDEX_9] is
	 * 2130969631, the last value.
	 */
	public static final int ATTRS_121_INDEX_0 = 0;

	public static final int ATTRS_121_INDEX_1 = 1;

	public static final int ATTRS_121_INDEX_2 = 2;

	public static final int ATTRS_121_INDEX_3 = 3;

	public static final int ATTRS_121_INDEX_4 = 4;

	public static final int ATTRS_121_INDEX_5 = 5;

	public static final int ATTRS_121_INDEX_6 = 6;

	public static final int ATTRS_121_INDEX_7 = 7;

	public static final int ATTRS_121_INDEX_8 = 8;

	public static final int ATTRS_121_INDEX_9 = 9;

	/**
	 * ATTRS_131 holds 16 values, in slots 0 to 15. Constants name slots 0 to 10, 12 and 14. Slots
	 * 11, 13 and 15 have no name. ATTRS_131[ATTRS_131_INDEX_10] is 16843692.
	 */
	public static final int ATTRS_131_INDEX_0 = 0;

	public static final int ATTRS_131_INDEX_1 = 1;

	public static final int ATTRS_131_INDEX_2 = 2;

	public static final int ATTRS_131_INDEX_3 = 3;

	public static final int ATTRS_131_INDEX_4 = 4;

	public static final int ATTRS_131_INDEX_5 = 5;

	public static final int ATTRS_131_INDEX_6 = 6;

	public static final int ATTRS_131_INDEX_7 = 7;

	public static final int ATTRS_131_INDEX_8 = 8;

	public static final int ATTRS_131_INDEX_9 = 9;

	public static final int ATTRS_131_INDEX_10 = 10;

	/**
	 * The constants here skip every other slot. ATTRS_131[ATTRS_131_INDEX_12] is 2130969132, and
	 * ATTRS_131[ATTRS_131_INDEX_14] is 2130969775. The slots in between, 11, 13 and 15, hold
	 * 16844165, 2130969141 and 2130969830.
	 */
	public static final int ATTRS_131_INDEX_12 = 12;

	public static final int ATTRS_131_INDEX_14 = 14;

	/**
	 * ATTRS_132 holds the single value 2130969825, so 0 is its only valid slot.
	 */
	public static final int ATTRS_132_INDEX_0 = 0;

	/**
	 * ATTRS_133 holds 74 values, in slots 0 to 73, and is the largest array with index constants.
	 * Every slot has a constant except 62 and 63, which hold 2130969623 and 2130969631.
	 * ATTRS_133[ATTRS_133_INDEX_7] is 2130968712.
	 */
	public static final int ATTRS_133_INDEX_0 = 0;

	public static final int ATTRS_133_INDEX_1 = 1;

	public static final int ATTRS_133_INDEX_2 = 2;

	public static final int ATTRS_133_INDEX_3 = 3;

	public static final int ATTRS_133_INDEX_4 = 4;

	public static final int ATTRS_133_INDEX_5 = 5;

	public static final int ATTRS_133_INDEX_6 = 6;

	public static final int ATTRS_133_INDEX_7 = 7;

	public static final int ATTRS_133_INDEX_8 = 8;

	public static final int ATTRS_133_INDEX_9 = 9;

	public static final int ATTRS_133_INDEX_10 = 10;

	public static final int ATTRS_133_INDEX_11 = 11;

	public static final int ATTRS_133_INDEX_12 = 12;

	public static final int ATTRS_133_INDEX_13 = 13;

	public static final int ATTRS_133_INDEX_14 = 14;

	public static final int ATTRS_133_INDEX_15 = 15;

	public static final int ATTRS_133_INDEX_16 = 16;

	public static final int ATTRS_133_INDEX_17 = 17;

	public static final int ATTRS_133_INDEX_18 = 18;

	public static final int ATTRS_133_INDEX_19 = 19;

	public static final int ATTRS_133_INDEX_20 = 20;

	public static final int ATTRS_133_INDEX_21 = 21;

	public static final int ATTRS_133_INDEX_22 = 22;

	public static final int ATTRS_133_INDEX_23 = 23;

	public static final int ATTRS_133_INDEX_24 = 24;

	public static final int ATTRS_133_INDEX_25 = 25;

	public static final int ATTRS_133_INDEX_26 = 26;

	public static final int ATTRS_133_INDEX_27 = 27;

	public static final int ATTRS_133_INDEX_28 = 28;

	public static final int ATTRS_133_INDEX_29 = 29;

	public static final int ATTRS_133_INDEX_30 = 30;

	public static final int ATTRS_133_INDEX_31 = 31;

	public static final int ATTRS_133_INDEX_32 = 32;

	public static final int ATTRS_133_INDEX_33 = 33;

	public static final int ATTRS_133_INDEX_34 = 34;

	public static final int ATTRS_133_INDEX_35 = 35;

	public static final int ATTRS_133_INDEX_36 = 36;

	public static final int ATTRS_133_INDEX_37 = 37;

	public static final int ATTRS_133_INDEX_38 = 38;

	public static final int ATTRS_133_INDEX_39 = 39;

	public static final int ATTRS_133_INDEX_40 = 40;

	public static final int ATTRS_133_INDEX_41 = 41;

	public static final int ATTRS_133_INDEX_42 = 42;

	public static final int ATTRS_133_INDEX_43 = 43;

	public static final int ATTRS_133_INDEX_44 = 44;

	public static final int ATTRS_133_INDEX_45 = 45;

	public static final int ATTRS_133_INDEX_46 = 46;

	public static final int ATTRS_133_INDEX_47 = 47;

	public static final int ATTRS_133_INDEX_48 = 48;

	public static final int ATTRS_133_INDEX_49 = 49;

	public static final int ATTRS_133_INDEX_50 = 50;

	public static final int ATTRS_133_INDEX_51 = 51;

	public static final int ATTRS_133_INDEX_52 = 52;

	public static final int ATTRS_133_INDEX_53 = 53;

	public static final int ATTRS_133_INDEX_54 = 54;

	public static final int ATTRS_133_INDEX_55 = 55;

	public static final int ATTRS_133_INDEX_56 = 56;

	public static final int ATTRS_133_INDEX_57 = 57;

	public static final int ATTRS_133_INDEX_58 = 58;

	public static final int ATTRS_133_INDEX_59 = 59;

	public static final int ATTRS_133_INDEX_60 = 60;

	public static final int ATTRS_133_INDEX_61 = 61;

	/**
	 * The constants jump from 61 to 64. ATTRS_133[ATTRS_133_INDEX_61] is 2130969558, and
	 * ATTRS_133[ATTRS_133_INDEX_64] is 2130969683. ATTRS_133_INDEX_73 reaches 2130969717, the last
	 * value.
	 */
	public static final int ATTRS_133_INDEX_64 = 64;

	public static final int ATTRS_133_INDEX_65 = 65;

	public static final int ATTRS_133_INDEX_66 = 66;

	public static final int ATTRS_133_INDEX_67 = 67;

	public static final int ATTRS_133_INDEX_68 = 68;

	public static final int ATTRS_133_INDEX_69 = 69;

	public static final int ATTRS_133_INDEX_70 = 70;

	public static final int ATTRS_133_INDEX_71 = 71;

	public static final int ATTRS_133_INDEX_72 = 72;

	public static final int ATTRS_133_INDEX_73 = 73;

	/**
	 * ATTRS_134 holds three values, and slots 0 to 2 are all named. ATTRS_134[ATTRS_134_INDEX_0]
	 * is 16842804.
	 */
	public static final int ATTRS_134_INDEX_0 = 0;

	public static final int ATTRS_134_INDEX_1 = 1;

	public static final int ATTRS_134_INDEX_2 = 2;

	/**
	 * The arrays list their values in rising numeric order. If a value is added or removed, every
	 * later value moves one slot, and each INDEX constant for that array past the change must move
	 * with it. ATTRS_1 holds 29 values, and no index constant names any of its slots.
	 */
	public static final int[] ATTRS_1 = new int[]{2130968656, 2130968663, 2130968664, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968953, 2130968992, 2130968993, 2130969027, 2130969158, 2130969166, 2130969173, 2130969174, 2130969178, 2130969199, 2130969224, 2130969350, 2130969485, 2130969543, 2130969562, 2130969563, 2130969710, 2130969714, 2130969866, 2130969880};

	public static final int[] ATTRS_2 = new int[]{16842931};

	public static final int[] ATTRS_3 = new int[]{16843071};

	/**
	 * ATTRS_4 has length 0, so any index into it throws ArrayIndexOutOfBoundsException. A loop
	 * over it runs zero times.
	 */
	public static final int[] ATTRS_4 = new int[]{};

	public static final int[] ATTRS_5 = new int[]{2130968656, 2130968663, 2130968820, 2130969158, 2130969714, 2130969880};

	public static final int[] ATTRS_6 = new int[]{2130969058, 2130969205};

	public static final int[] ATTRS_7 = new int[]{16842994, 2130968732, 2130968735, 2130969339, 2130969340, 2130969481, 2130969648, 2130969656};

	public static final int[] ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

	public static final int[] ATTRS_9 = new int[]{16842960, 16843161};

	public static final int[] ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};

	public static final int[] ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130969027, 2130969059, 2130969328, 2130969329, 2130969330, 2130969700};

	public static final int[] ATTRS_12 = new int[]{2130969691, 2130969692, 2130969696, 2130969697};

	public static final int[] ATTRS_13 = new int[]{2130969324, 2130969325, 2130969326};

	/**
	 * ATTRS_14 is also empty, with length 0, so it holds the same contents as ATTRS_4, though it
	 * is a separate array object.
	 */
	public static final int[] ATTRS_14 = new int[]{};

	public static final int[] ATTRS_15 = new int[]{16843033, 2130969680, 2130969863, 2130969864};

	public static final int[] ATTRS_16 = new int[]{16843074, 2130969857, 2130969858, 2130969859};

	public static final int[] ATTRS_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

	public static final int[] ATTRS_18 = new int[]{16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130969005, 2130969006, 2130969007, 2130969008, 2130969010, 2130969011, 2130969012, 2130969013, 2130969031, 2130969095, 2130969132, 2130969141, 2130969253, 2130969332, 2130969775, 2130969830};

	/**
	 * ATTRS_19 is one of the longest arrays here, with 2 values below 2130968578 followed by a
	 * long rising run, and it has no index constants. Any code that indexes into it relies on a
	 * position not named in this class.
	 */
	public static final int[] ATTRS_19 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968616, 2130968620, 2130968621, 2130968622, 2130968623, 2130968647, 2130968705, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968737, 2130968738, 2130968766, 2130968777, 2130968833, 2130968834, 2130968835, 2130968837, 2130968838, 2130968839, 2130968840, 2130968865, 2130968867, 2130968889, 2130968920, 2130968971, 2130968976, 2130968977, 2130968995, 2130969000, 2130969018, 2130969019, 2130969023, 2130969024, 2130969026, 2130969173, 2130969193, 2130969335, 2130969336, 2130969337, 2130969338, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969517, 2130969518, 2130969519, 2130969542, 2130969544, 2130969570, 2130969572, 2130969573, 2130969574, 2130969599, 2130969604, 2130969606, 2130969607, 2130969668, 2130969669, 2130969727, 2130969798, 2130969800, 2130969801, 2130969802, 2130969804, 2130969805, 2130969806, 2130969807, 2130969818, 2130969819, 2130969883, 2130969884, 2130969886, 2130969887, 2130969926, 2130969941, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969947, 2130969948, 2130969949, 2130969950};

	/**
	 * The index constants for this array are declared at the top of the class. The array must keep
	 * exactly 27 values in this order for ATTRS_20_INDEX_0 to ATTRS_20_INDEX_26 to stay correct.
	 */
	public static final int[] ATTRS_20 = new int[]{2130968645, 2130968657, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130969175, 2130969176, 2130969252, 2130969409, 2130969413, 2130969492, 2130969494, 2130969923, 2130969924};

	public static final int[] ATTRS_21 = new int[]{16843065, 2130969163, 2130969200, 2130969425, 2130969637, 2130969640, 2130969895, 2130969898, 2130969903};

	public static final int[] ATTRS_22 = new int[]{2130968618, 2130968665, 2130969027, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969167, 2130969418, 2130969484, 2130969509, 2130969511, 2130969512, 2130969584};

	public static final int[] ATTRS_23 = new int[]{16843072, 2130968895, 2130969218, 2130969623, 2130969631};

	/**
	 * There are 24 values here. ATTRS_24_INDEX_23 relies on 2130969636 staying in the last slot,
	 * with 2130969631 just before it in slot 22.
	 */
	public static final int[] ATTRS_24 = new int[]{16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969149, 2130969356, 2130969357, 2130969358, 2130969509, 2130969511, 2130969512, 2130969516, 2130969623, 2130969631, 2130969636};

	public static final int[] ATTRS_25 = new int[]{2130968628};

	public static final int[] ATTRS_26 = new int[]{2130969569, 2130969634};

	public static final int[] ATTRS_27 = new int[]{16843071, 16843072, 2130968741, 2130968742, 2130968743, 2130968745, 2130968746, 2130968747, 2130968911, 2130968912, 2130968914, 2130968915, 2130968917};

	public static final int[] ATTRS_28 = new int[]{2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759};

	public static final int[] ATTRS_29 = new int[]{16843016, 2130968763, 2130968764, 2130968765};

	/**
	 * There are 42 values here, in slots 0 to 41. The ATTRS_30_INDEX constants assume that the
	 * first seven slots hold the smaller values, so inserting anything there shifts 41 of them.
	 */
	public static final int[] ATTRS_30 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968769, 2130968770, 2130968774, 2130968775, 2130968778, 2130968779, 2130968780, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968793, 2130968794, 2130968795, 2130968797, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130969045, 2130969164, 2130969179, 2130969184, 2130969586, 2130969623, 2130969631, 2130969643, 2130969820, 2130969835};

	public static final int[] ATTRS_31 = new int[]{2130968768, 2130968789, 2130968790, 2130968791, 2130969608, 2130969657, 2130969659};

	public static final int[] ATTRS_32 = new int[]{2130969201, 2130969203, 2130969204};

	public static final int[] ATTRS_33 = new int[]{2130968809, 2130968812};

	public static final int[] ATTRS_34 = new int[]{2130968810, 2130969387, 2130969609};

	public static final int[] ATTRS_35 = new int[]{2130968824, 2130968825, 2130968826, 2130968918, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969076, 2130969143, 2130969412, 2130969593, 2130969595, 2130969701, 2130969866, 2130969868, 2130969869, 2130969876, 2130969879, 2130969882};

	public static final int[] ATTRS_36 = new int[]{2130969262, 2130969263};

	public static final int[] ATTRS_37 = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969248};

	public static final int[] ATTRS_38 = new int[]{16843015, 2130968729, 2130968739, 2130968740};

	public static final int[] ATTRS_39 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968685, 2130968686, 2130968687, 2130968761, 2130968900, 2130968901, 2130969004, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969153, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969322, 2130969327, 2130969475, 2130969476, 2130969525, 2130969533, 2130969540, 2130969564, 2130969565, 2130969566, 2130969906, 2130969908, 2130969910, 2130969931};

	public static final int[] ATTRS_40 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687, 2130968761, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968897, 2130968900, 2130968901, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969153, 2130969256, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969322, 2130969323, 2130969327};

	public static final int[] ATTRS_41 = new int[]{2130968903, 2130969538};

	public static final int[] ATTRS_42 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968685, 2130968686, 2130968687, 2130968761, 2130968896, 2130968900, 2130968901, 2130968970, 2130969004, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969153, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969322, 2130969327, 2130969475, 2130969476, 2130969525, 2130969533, 2130969540, 2130969566, 2130969908, 2130969910};

	public static final int[] ATTRS_43 = new int[]{2130969247, 2130969699};

	public static final int[] ATTRS_44 = new int[]{16842931, 2130969259, 2130969260, 2130969261, 2130969310, 2130969320, 2130969321};

	public static final int[] ATTRS_45 = new int[]{2130968644, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968954, 2130968955, 2130968956, 2130969422};

	public static final int[] ATTRS_46 = new int[]{2130968642, 2130968643, 2130968684, 2130968832, 2130969009, 2130969148, 2130969667, 2130969841};

	public static final int[] ATTRS_47 = new int[]{2130969027};

	public static final int[] ATTRS_48 = new int[]{2130968823, 2130969027, 2130969069, 2130969070, 2130969164, 2130969643, 2130969649};

	public static final int[] ATTRS_49 = new int[]{2130968688, 2130968689};

	/**
	 * There are 17 values here. Slots 13 and 14 have no index constant, and the ATTRS_50_INDEX
	 * constants depend on the count and order of the values before them.
	 */
	public static final int[] ATTRS_50 = new int[]{16842766, 2130968665, 2130968666, 2130968703, 2130969027, 2130969045, 2130969084, 2130969085, 2130969164, 2130969177, 2130969411, 2130969560, 2130969586, 2130969623, 2130969631, 2130969643, 2130969918};

	public static final int[] ATTRS_51 = new int[]{2130968688};

	public static final int[] ATTRS_52 = new int[]{2130969235, 2130969333};

	public static final int[] ATTRS_53 = new int[]{2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139};

	public static final int[] ATTRS_54 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969131, 2130969140, 2130969141, 2130969142, 2130969915};

	public static final int[] ATTRS_55 = new int[]{16843017, 16843264, 2130969145};

	public static final int[] ATTRS_56 = new int[]{16842755, 16842960, 16842961};

	public static final int[] ATTRS_57 = new int[]{16842755, 16842961};

	/**
	 * ATTRS_58 holds 12 values and has no index constants. Its first eight values are below
	 * 16844000, and its last four are just above.
	 */
	public static final int[] ATTRS_58 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

	public static final int[] ATTRS_59 = new int[]{16843173, 16844052};

	public static final int[] ATTRS_60 = new int[]{2130968631, 2130968700, 2130968723, 2130968919, 2130968942, 2130969194, 2130969195, 2130969196, 2130969197, 2130969507, 2130969588, 2130969589, 2130969590, 2130969933};

	public static final int[] ATTRS_61 = new int[]{2130969356, 2130969357, 2130969358, 2130969509, 2130969511, 2130969512, 2130969514, 2130969516};

	public static final int[] ATTRS_62 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968946, 2130969147, 2130969475, 2130969477, 2130969906, 2130969908, 2130969910};

	public static final int[] ATTRS_63 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968946, 2130969147, 2130969475, 2130969477, 2130969908, 2130969910, 2130969935, 2130969936, 2130969937, 2130969938, 2130969939};

	public static final int[] ATTRS_64 = new int[]{2130968946, 2130969004, 2130969147, 2130969245, 2130969477, 2130969525, 2130969527, 2130969528, 2130969529, 2130969530, 2130969660, 2130969908};

	public static final int[] ATTRS_65 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968946, 2130969147, 2130969475, 2130969477, 2130969908, 2130969910, 2130969934, 2130969935, 2130969936, 2130969937, 2130969938};

	public static final int[] ATTRS_66 = new int[]{2130969147, 2130969477, 2130969478, 2130969479, 2130969495, 2130969497, 2130969498, 2130969912, 2130969913, 2130969914, 2130969928, 2130969929, 2130969930};

	public static final int[] ATTRS_67 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968685, 2130968686, 2130968687, 2130968761, 2130968900, 2130968901, 2130969153, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969322, 2130969327, 2130969410, 2130969415, 2130969424, 2130969428};

	public static final int[] ATTRS_68 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968993, 2130968998, 2130969416, 2130969641};

	public static final int[] ATTRS_69 = new int[]{16842931, 16842996, 16842997, 16843137};

	public static final int[] ATTRS_70 = new int[]{2130969198, 2130969202};

	public static final int[] ATTRS_71 = new int[]{16843436, 16843437};

	public static final int[] ATTRS_72 = new int[]{2130968658, 2130968659, 2130968660, 2130968661, 2130968665};

	public static final int[] ATTRS_73 = new int[]{2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364};

	public static final int[] ATTRS_74 = new int[]{16843296, 16843916, 2130969017, 2130969652, 2130969653, 2130969654, 2130969655};

	/**
	 * There are 22 values here. Inserting a value between slot 16 (2130969586) and slot 19
	 * (2130969702) would shift INDEX_19 to INDEX_21.
	 */
	public static final int[] ATTRS_75 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968928, 2130969027, 2130969178, 2130969180, 2130969181, 2130969182, 2130969185, 2130969186, 2130969586, 2130969623, 2130969631, 2130969702, 2130969703, 2130969881};

	public static final int[] ATTRS_76 = new int[]{16842766, 2130968767, 2130969608, 2130969659};

	public static final int[] ATTRS_77 = new int[]{16843277, 2130968665, 2130968957, 2130968958, 2130968959, 2130968960, 2130969491, 2130969571, 2130969951, 2130969952, 2130969953};

	public static final int[] ATTRS_78 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969216, 2130969228, 2130969229, 2130969236, 2130969237, 2130969242};

	public static final int[] ATTRS_79 = new int[]{16843237, 2130968744, 2130968769, 2130968771, 2130968772, 2130968773, 2130968774, 2130969586, 2130969623, 2130969631, 2130969693, 2130969702, 2130969703};

	/**
	 * There are 11 values here. Slot 5, holding 2130968739, is the one slot of this array with no
	 * index constant.
	 */
	public static final int[] ATTRS_80 = new int[]{16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968739, 2130968760, 2130968776, 2130969048, 2130969055, 2130969920};

	public static final int[] ATTRS_81 = new int[]{2130969694, 2130969695};

	public static final int[] ATTRS_82 = new int[]{2130968994, 2130968996, 2130968997, 2130968999, 2130969254};

	public static final int[] ATTRS_83 = new int[]{2130968739, 2130969920};

	public static final int[] ATTRS_84 = new int[]{2130969623, 2130969631};

	public static final int[] ATTRS_85 = new int[]{2130969844, 2130969845, 2130969846, 2130969847, 2130969899, 2130969900, 2130969901};

	public static final int[] ATTRS_86 = new int[]{16843958, 16844159, 2130969332};

	public static final int[] ATTRS_87 = new int[]{16842804, 16844159, 2130969332};

	public static final int[] ATTRS_88 = new int[]{2130968665, 2130968811, 2130969246};

	public static final int[] ATTRS_89 = new int[]{2130969351, 2130969353, 2130969484, 2130969711, 2130969867};

	public static final int[] ATTRS_90 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

	public static final int[] ATTRS_91 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968630, 2130968904, 2130969185, 2130969186, 2130969493, 2130969638, 2130969889};

	public static final int[] ATTRS_92 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969559, 2130969704};

	public static final int[] ATTRS_93 = new int[]{2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434};

	public static final int[] ATTRS_94 = new int[]{2130968634, 2130968637, 2130969004, 2130969474, 2130969476, 2130969525, 2130969564, 2130969565, 2130969566, 2130969908};

	public static final int[] ATTRS_95 = new int[]{2130969496, 2130969499};

	public static final int[] ATTRS_96 = new int[]{2130968640, 2130968943, 2130969256, 2130969435, 2130969475, 2130969644};

	public static final int[] ATTRS_97 = new int[]{2130968961, 2130969257};

	public static final int[] ATTRS_98 = new int[]{2130969772, 2130969773, 2130969774};

	public static final int[] ATTRS_99 = new int[]{16843093, 16843097, 16843173, 2130969355, 2130969623};

	public static final int[] ATTRS_100 = new int[]{2130968614, 2130968665, 2130969027, 2130969214, 2130969215, 2130969220, 2130969221, 2130969225, 2130969226, 2130969227, 2130969239, 2130969240, 2130969241, 2130969242, 2130969251, 2130969417};

	public static final int[] ATTRS_101 = new int[]{2130969157, 2130969223, 2130969419, 2130969509, 2130969514, 2130969516, 2130969623, 2130969631};

	public static final int[] ATTRS_102 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968707, 2130968996, 2130968997, 2130969015, 2130969027, 2130969157, 2130969215, 2130969217, 2130969219, 2130969220, 2130969221, 2130969222, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969238, 2130969240, 2130969242, 2130969243, 2130969417, 2130969623, 2130969631, 2130969705, 2130969706, 2130969707, 2130969708, 2130969890};

	public static final int[] ATTRS_103 = new int[]{2130968808, 2130969768};

	public static final int[] ATTRS_104 = new int[]{2130968646, 2130969001, 2130969002, 2130969003, 2130969331, 2130969406, 2130969414, 2130969480, 2130969489, 2130969501, 2130969587, 2130969675, 2130969676, 2130969677, 2130969678, 2130969679, 2130969891, 2130969892, 2130969893};

	public static final int[] ATTRS_105 = new int[]{16843126, 16843465, 2130969506};

	public static final int[] ATTRS_106 = new int[]{2130969690};

	public static final int[] ATTRS_107 = new int[]{16842972, 16843551, 2130969298, 2130969475, 2130969931};

	public static final int[] ATTRS_108 = new int[]{2130969387};

	public static final int[] ATTRS_109 = new int[]{2130969426, 2130969922};

	public static final int[] ATTRS_110 = new int[]{2130969508, 2130969515};

	public static final int[] ATTRS_111 = new int[]{16842948, 16842987, 16842993, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969258, 2130969585, 2130969666, 2130969681};

	public static final int[] ATTRS_112 = new int[]{2130969208};

	public static final int[] ATTRS_113 = new int[]{2130968695};

	public static final int[] ATTRS_114 = new int[]{16842804, 16843087, 16843088, 2130968665, 2130968962, 2130968964, 2130969027, 2130969144, 2130969165, 2130969484, 2130969702, 2130969703, 2130969865};

	public static final int[] ATTRS_115 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636, 2130968648, 2130968655, 2130968665, 2130968813, 2130968894, 2130968963, 2130969151, 2130969157, 2130969165, 2130969187, 2130969255, 2130969567, 2130969568, 2130969596, 2130969597, 2130969598, 2130969709, 2130969718, 2130969919, 2130969932};

	public static final int[] ATTRS_116 = new int[]{2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933};

	public static final int[] ATTRS_117 = new int[]{2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130969623, 2130969631, 2130969702, 2130969703};

	public static final int[] ATTRS_118 = new int[]{16843039, 16843040, 16843840, 2130968665, 2130968690, 2130968922, 2130969623, 2130969631};

	public static final int[] ATTRS_119 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969154, 2130969155, 2130969249, 2130969250, 2130969427, 2130969842, 2130969843, 2130969848, 2130969849, 2130969850, 2130969854, 2130969855, 2130969856, 2130969860, 2130969861, 2130969862, 2130969895, 2130969896, 2130969897, 2130969902};

	public static final int[] ATTRS_120 = new int[]{2130969662, 2130969663, 2130969664};

	public static final int[] ATTRS_121 = new int[]{16843039, 2130968612, 2130968638, 2130968662, 2130968665, 2130968666, 2130969027, 2130969407, 2130969623, 2130969631};

	public static final int[] ATTRS_122 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969543};

	public static final int[] ATTRS_123 = new int[]{16842960, 2130968902};

	/**
	 * ATTRS_124 holds the same six values, in the same order, as ATTRS_8, but it is a distinct
	 * array object. So ATTRS_8 == ATTRS_124 is false, while java.util.Arrays.equals on the two
	 * returns true.
	 */
	public static final int[] ATTRS_124 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

	/**
	 * ATTRS_125 holds one value, 16843161, which is also the second value of ATTRS_9 and the first
	 * value of ATTRS_10.
	 */
	public static final int[] ATTRS_125 = new int[]{16843161};

	public static final int[] ATTRS_126 = new int[]{2130968965};

	public static final int[] ATTRS_127 = new int[]{16843044, 16843045, 16843074, 2130969646, 2130969674, 2130969723, 2130969724, 2130969728, 2130969851, 2130969852, 2130969853, 2130969894, 2130969904, 2130969905};

	public static final int[] ATTRS_128 = new int[]{2130969920};

	public static final int[] ATTRS_129 = new int[]{16842754, 16842994, 16843087};

	public static final int[] ATTRS_130 = new int[]{2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969754, 2130969755, 2130969757, 2130969758, 2130969759};

	/**
	 * There are 16 values here. The ATTRS_131 constants name 13 of the slots, and each of them is
	 * correct only while this exact order holds.
	 */
	public static final int[] ATTRS_131 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969132, 2130969141, 2130969775, 2130969830};

	public static final int[] ATTRS_132 = new int[]{2130969825};

	/**
	 * There are 74 values here. Slots 62 and 63 hold 2130969623 and 2130969631, and the
	 * ATTRS_133_INDEX constants from 64 upward assume that these two values stay in those slots.
	 */
	public static final int[] ATTRS_133 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968944, 2130968945, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969056, 2130969057, 2130969060, 2130969159, 2130969160, 2130969161, 2130969162, 2130969169, 2130969170, 2130969171, 2130969172, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969535, 2130969536, 2130969537, 2130969556, 2130969557, 2130969558, 2130969623, 2130969631, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969689, 2130969715, 2130969716, 2130969717};

	public static final int[] ATTRS_134 = new int[]{16842804, 2130969043, 2130969044};

	public static final int[] ATTRS_135 = new int[]{16842927, 16843072, 2130968730, 2130968821, 2130968822, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130969350, 2130969352, 2130969408, 2130969417, 2130969482, 2130969483, 2130969543, 2130969710, 2130969712, 2130969713, 2130969866, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969877, 2130969878};

	/**
	 * ATTRS_136 holds eight values with no index constants. Its seven smaller values come before
	 * its single larger value, 2130968665.
	 */
	public static final int[] ATTRS_136 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665};

	public static final int[] ATTRS_137 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969906};

	public static final int[] ATTRS_138 = new int[]{16842960, 2130968654, 2130968898, 2130968899, 2130969021, 2130969257, 2130969472, 2130969525, 2130969682, 2130969907, 2130969909};

	public static final int[] ATTRS_139 = new int[]{2130968902, 2130969580, 2130969581, 2130969582, 2130969583};

	public static final int[] ATTRS_140 = new int[]{16842752, 16842970, 2130969510, 2130969513, 2130969840};

	public static final int[] ATTRS_141 = new int[]{16842964, 2130968665, 2130968666};

	public static final int[] ATTRS_142 = new int[]{16842948};

	/**
	 * ATTRS_143, the last array, holds three values, 16842960, 16842994 and 16842995, and has no
	 * index constants.
	 */
	public static final int[] ATTRS_143 = new int[]{16842960, 16842994, 16842995};
}
