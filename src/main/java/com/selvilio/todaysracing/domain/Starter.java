/*
 * Builds one race starter from a JSON entry or result record: its horse, trainer, jockey and owner
 * objects, program number, optional pedigree names, post position, odds and, for results, mutuel
 * position and win, place and show payoffs. The JSON constructor reads everything in one pass, and
 * its objectType argument picks which odds key is read and whether the payoff fields are filled.
 * The scratched flag is derived from the scratch indicator during construction; the two setters
 * change either value without updating the other. getProgramNumberInt turns the stored program
 * number into its leading integer for numeric use.
 */
package com.selvilio.todaysracing.domain;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Starter implements Serializable {
    private static final long serialVersionUID = 2990450959646850905L;
    /**
     * Matched against the whole program number: group 1 captures the leading digits, possibly
     * none, and the trailing .* absorbs any suffix.
     */
    private static final Pattern PROGRAM_NUMBER_INT_PATTERN = Pattern.compile("([0-9]*).*");
    private Horse horse;
    private Trainer trainer;
    private Jockey jockey;
    private Owner owner;
    private String programNumber;
    private String sireName;
    private String damName;
    private String grandSireName;
    private String sireHorseName;
    private String damHorseName;
    private String sireOfDamHorseName;
    private int postPosition;
    private String odds;
    /**
     * Filled only for result records, like the three payoffs below; for entries it stays 0.
     */
    private int mutuelPosition;
    private double winPayoff;
    private double placePayoff;
    private double showPayoff;
    private String scratchIndicator;
    private boolean scratched;

    public Starter() {

    }

    /**
     * The horse, trainer, jockey, owner, programNumber, postPosition and scratchIndicator keys
     * must be present, or a JSONException is thrown; objectType must be non-null.
     */
    public Starter(JSONObject json, String objectType) throws JSONException {
        horse = new Horse(json.getJSONObject("horse"));
        trainer = new Trainer(json.getJSONObject("trainer"));
        jockey = new Jockey(json.getJSONObject("jockey"));
        owner = new Owner(json.getJSONObject("owner"));

        // Keep only the part of the program number before the first '.'
        String programNumberTrimmed = json.getString("programNumber").trim();
        // Example: " 12.1 " trims to "12.1" and is stored as "12", while "1A" has no dot and is
        // stored unchanged.
        if (programNumberTrimmed.indexOf(".") != -1) {
            int dotIndex = programNumberTrimmed.indexOf(".");
            programNumber = programNumberTrimmed.substring(0, dotIndex);
        } else {
            programNumber = programNumberTrimmed;
        }

        // Pedigree names are optional: an absent key leaves the field null, whereas a present key
        // must hold a value that getString accepts.
        if(json.has("sireName")) {
        	this.setSireName(json.getString("sireName"));
        }
        if(json.has("damName")) {
        	this.setDamName(json.getString("damName"));
        }
        if(json.has("grandSireName")) {
        	this.setGrandSireName(json.getString("grandSireName"));
        }
        if(json.has("sireHorseName")) {
        	this.setSireHorseName(json.getString("sireHorseName"));
        }
        if(json.has("damHorseName")) {
        	this.setDamHorseName(json.getString("damHorseName"));
        }
        if(json.has("sireOfDamHorseName")) {
        	this.setSireOfDamHorseName(json.getString("sireOfDamHorseName"));
        }
        
        postPosition = json.getInt("postPosition");
        // The match is case-sensitive. "entry" reads only the morning line odds. "result" reads
        // the final odds plus the mutuel position and the three payoffs, all of them required. Any
        // other value leaves odds null and those numbers at 0.
        if(objectType.equals("entry")) {
            odds = json.getString("morningLineOdds");
        } else if(objectType.equals("result")) {
            odds = json.getString("odds");
            mutuelPosition = json.getInt("mutuelPosition");
            winPayoff = json.getDouble("winPayoff");
            placePayoff = json.getDouble("placePayoff");
            showPayoff = json.getDouble("showPayoff");
        }
        scratchIndicator = json.getString("scratchIndicator");

        // Only the exact string "Y" marks the starter as scratched; "y", "N" or an empty string
        // all give false.
        if (scratchIndicator.equals("Y")) {
            scratched = true;
        } else {
            scratched = false;
        }
    }

    public void setHorse(Horse horse) {
        this.horse = horse;
    }

    public Horse getHorse() {
        return horse;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setJockey(Jockey jockey) {
        this.jockey = jockey;
    }

    public Jockey getJockey() {
        return jockey;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setProgramNumber(String programNumber) {
        this.programNumber = programNumber;
    }

    public String getProgramNumber() {
        return programNumber;
    }

    /**
     * Returns the leading digits as an int: "1A" gives 1, "12" gives 12, and "A" or "" gives 0
     * because group 1 is empty. programNumber must be non-null, and a digit run beyond the int
     * range makes parseInt throw NumberFormatException.
     */
    public int getProgramNumberInt() {
        Matcher matcher = PROGRAM_NUMBER_INT_PATTERN.matcher(programNumber);
        if (matcher.matches() && matcher.group(1).length() > 0) {
          return Integer.parseInt(matcher.group(1));
        }
        return 0;
    }

    public void setPostPosition(int postPosition) {
        this.postPosition = postPosition;
    }

    public int getPostPosition() {
        return postPosition;
    }

    public void setOdds(String odds) {
        this.odds = odds;
    }

    public String getOdds() {
        return odds;
    }

    public void setScratchIndicator(String scratchIndicator) {
        this.scratchIndicator = scratchIndicator;
    }

    public String getScratchIndicator() {
        return scratchIndicator;
    }

    public void setScratched(boolean scratched) {
        this.scratched = scratched;
    }

    public boolean isScratched() {
        return scratched;
    }

	public void setMutuelPosition(int mutuelPosition) {
		this.mutuelPosition = mutuelPosition;
	}

	public int getMutuelPosition() {
		return mutuelPosition;
	}

    public double getWinPayoff() {
        return winPayoff;
    }

    public void setWinPayoff(double winPayoff) {
        this.winPayoff = winPayoff;
    }

    public double getPlacePayoff() {
        return placePayoff;
    }

    public void setPlacePayoff(double placePayoff) {
        this.placePayoff = placePayoff;
    }

    public double getShowPayoff() {
        return showPayoff;
    }

    public void setShowPayoff(double showPayoff) {
        this.showPayoff = showPayoff;
    }

	public String getSireName() {
		return sireName;
	}

	public void setSireName(String sireName) {
		this.sireName = sireName;
	}

	public String getSireHorseName() {
		return sireHorseName;
	}

	public void setSireHorseName(String sireHorseName) {
		this.sireHorseName = sireHorseName;
	}

	public String getDamName() {
		return damName;
	}

	public void setDamName(String damName) {
		this.damName = damName;
	}

	public String getGrandSireName() {
		return grandSireName;
	}

	public void setGrandSireName(String grandSireName) {
		this.grandSireName = grandSireName;
	}

	public String getDamHorseName() {
		return damHorseName;
	}

	public void setDamHorseName(String damHorseName) {
		this.damHorseName = damHorseName;
	}

	public String getSireOfDamHorseName() {
		return sireOfDamHorseName;
	}

	public void setSireOfDamHorseName(String sireOfDamHorseName) {
		this.sireOfDamHorseName = sireOfDamHorseName;
	}
}
