/*
 * Holds fixed int arrays of attribute ids as public static constants in a nested class; nothing
 * here is computed or changed at run time.
 */
package com.welvelia.android.sfrwifi;

/**
 * Styleable attribute id arrays.
 */
public final class StyleableIds {
    /**
     * Within every array the ids are in ascending numeric order.
     */
    public static final class Styleables {

        /** Group A */
        public static final int[] attrIdsGroupA = {
              0x0101013f, 
        };
        
        /** Group B */
         public static final int[] attrIdsGroupB = {
          0x010100d4, 0x7f01005e, 0x7f01005f, 
        };
        
        /**
         * Six ids; five of them also appear in attrIdsGroupD.
         */
        public static final int[] attrIdsGroupC = {
          0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0, 
        };
        /**
         * Seventeen ids; inserting one anywhere but at the end shifts the positions of the ids
         * after it.
         */
        public static final int[] attrIdsGroupD = {
          0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x010102d9, 0x010102fb, 0x010102fc, 0x01010389, 
        };
        /**
         * Eight consecutive ids.
         */
        public static final int[] attrIdsGroupE = {
          0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d, 
        };

        /**
         * Group F
         */
        public static final int[] attrIdsGroupF = {
          0x010100af, 0x01010175, 0x01010176, 0x0101017b, 0x01010262, 0x010102ac, 0x010102ad, 0x01010411, 
        };
        /**
         * Fifty-four ids: one leading id, then a consecutive run of fifty-three.
         */
        public static final int[] attrIdsGroupG = {
          0x01010057, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 
        };
        /**
         * Five consecutive ids.
         */
        public static final int[] attrIdsGroupH = {
          0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071, 
        };
        /**
         * Same single id as attrIdsGroupP.
         */
        public static final int[] attrIdsGroupI = {
          0x01010095, 
        };

         /**
          * Fourteen consecutive ids, starting from the lowest value used in any array.
          */
         public static final int[] attrIdsGroupJ = {
          0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 
        };
        /**
         * Nineteen ids in two consecutive runs; its first five are exactly attrIdsGroupL.
         */
        public static final int[] attrIdsGroupK = {
          0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055, 
        };
        /**
         * Five ids, the same values as the start of attrIdsGroupK.
         */
        public static final int[] attrIdsGroupL = {
          0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 
        };
        /**
         * Fourteen consecutive ids.
         */
        public static final int[] attrIdsGroupM = {
          0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085, 0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b, 
        };
        /**
         * Five consecutive ids; the next value after them starts attrIdsGroupR.
         */
        public static final int[] attrIdsGroupN = {
          0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092, 
        };
         /**
          * Ten consecutive ids.
          */
         public static final int[] attrIdsGroupO = {
          0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b, 0x7f01007c, 
        };
        /**
         * Same single id as attrIdsGroupI.
         */
        public static final int[] attrIdsGroupP = {
          0x01010095, 
        };
        /**
         * Thirteen consecutive ids.
         */
        public static final int[] attrIdsGroupQ = {
          0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c, 
        };
        /**
         * Two ids; attrIdsGroupT continues directly after them.
         */
        public static final int[] attrIdsGroupR = {
          0x7f010093, 0x7f010094, 
        };
        /**
         * Fifteen consecutive ids, following directly after attrIdsGroupT.
         */
        public static final int[] attrIdsGroupS = {
          0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d, 0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5, 
        };
        /**
         * Two ids that sit between attrIdsGroupR and attrIdsGroupS in value.
         */
        public static final int[] attrIdsGroupT = {
          0x7f010095, 0x7f010096, 
        };
    }
}
