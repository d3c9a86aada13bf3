/*
 * Lists book cover kinds, each pairing a string id, which toString returns, with a flag telling
 * whether that cover takes a printed image. transformType turns an id string back into its
 * constant by scanning every value.
 */
package com.minoto.productbase.book.model.spec.type;

public enum AsBookCoverType {
		HARD("HARD", true),
		PAPER("PAPER", true),
		
		LEATHERETTE("LEATHERETTE", false),
		LINEN("LINEN", false),
		FM_FLUSH_COVER("FM_FLUSH_COVER", false),
		
		LSB("LSB", false),
		LBB("LBB", false),
		LLB("LLB", false),
		
		CC("CC", true),
		GC("GC", true),
		MC("MC", true),
		GM("GM", true),

		LC("LC", false),
		GL("GL", false),
		NC("NC", false),
		HC("HC", true),
		LBPC("LBPC", true),
		
		LALC("LALC", false),
		LFGL("LFGL", false),
		LFLC("LFLC", false),
		LFHC("LFHC", true),
		LFNC("LFNC", false),
		LFPC("LFPC", true),
		LFBC("LFBC", false),
		BC("BC", false),
		
		LBHC("LBHC", true),
		
		LBPAC("LBPAC", true),
		FMPAC("FMPAC", true),
		LFPAC("LFPAC", true),
		
		PSHC("PSHC", true),
        PSSC("PSSC", true),
        PSNC("PSNC", false),
        PSLC("PSLC", false),
        SC("SC", true);
		
		private String id;

        AsBookCoverType(String id, boolean supportCoverImagePrint) {
            this.id = id;
            this.supportImagePrint = supportCoverImagePrint;
        }

        /**
         * Set once from the constructor's second argument; for example, HARD carries true and
         * LINEN carries false. Being public and non-final, it can be read directly without a
         * getter.
         */
        public boolean supportImagePrint;


        @Override
        public String toString() {
            return id;
        }

        public boolean isEquals(String aID){
			return id.equals(aID);
		}
        public boolean isEquals(Object aID){
            return isEquals((String) aID);
        }
		
        /**
         * Scans values() in declaration order and returns null for an unknown or null id.
         */
        public static AsBookCoverType transformType(String aID){
            for(AsBookCoverType t : AsBookCoverType.values()){
				if(t.isEquals(aID)){
					return t;
				}
			}
			return null;
		}
}
