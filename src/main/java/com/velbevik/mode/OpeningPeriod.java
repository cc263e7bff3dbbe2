/*
 * Opening periods, each with an id, a parentId, a start and end hour and a flexible flag.
 * ACCOMMODATION, LUNCH and DINNER carry parentId 1, which is MORNING's id, and the others carry
 * -1.
 */
package com.velbevik.mode;

public enum OpeningPeriod {

	ALL(-1,-1,0,23,false),
	MORNING(1,-1,9,12,true),
	AFTERNOON(2,-1,13,19,true),
	EVENING(3,-1,19,24,false),
	ACCOMMODATION(4,1,0,23,false),
	LUNCH(5,1,12,14,false),
	DINNER(6,1,18,22,false),
	DAY(7,-1,0,24,false)
	;
	public final int id;
	public final int parentId;
	public final int startHour;
	public final int endHour;
	public final boolean flexible;
	
    OpeningPeriod(int id, int parentId, int startHour, int endHour, boolean flexible) {
        this.id = id;
        this.parentId = parentId;
        this.startHour = startHour;
        this.endHour = endHour;
        this.flexible = flexible;
    }
    
    /**
     * Linear scan by id: fromId(5) gives LUNCH, and an unknown id such as 99 falls back to ALL.
     */
    public static OpeningPeriod fromId(int id) {
    	for (OpeningPeriod p : OpeningPeriod.values()) {
    		if (p.id == id) return p;
    	}
		return OpeningPeriod.ALL;
	}
	

}
