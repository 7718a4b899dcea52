/*
 * Holds one horse's identity, pedigree, connections and racing records as a serializable bean. The
 * JSON constructor fills only registry, name, sex, keenelandGrad, referenceNumber and the foaling
 * date. Every other field keeps its default (null, false or 0) until a setter runs. Sire, dam and
 * broodmareSire are Horse objects too, so a pedigree is a chain of Horse references that is
 * serialized together with the horse that holds it.
 */
package com.selvilio.todaysracing.domain;

import com.selvilio.todaysracing.util.Util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Horse implements Serializable {

	/**
	 * Fixed so that serialized Horse objects stay readable as long as the field layout stays
	 * compatible; changing the value makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 3145900954949736780L;
	private String registry;
	private String name;
	private String sex;
	private String sexDescription;
	private String colorDescription;
	private int referenceNumber;
	private Calendar foalingDate;
	private String color;
	private String breederName;
	/**
	 * Ancestor links are full Horse objects, null unless set, and each one brings its own
	 * ancestors into serialization.
	 */
	private Horse sire;
	private Horse dam;
	private Horse broodmareSire;
	private Jockey	lastJockey;
	private Trainer lastTrainer;
	private Owner lastOwner;
    private String areaFoaled;
    /**
     * One overall record, plus a per-year list below; the JSON constructor sets neither.
     */
    private RaceRecord lifeTimeStatistics;
    private List<RaceRecord> yearlyStatistics;
    private boolean isDomesticFoaled;
    private boolean isStabled;
	private boolean keenelandGrad;
    
	/**
	 * Leaves every field at its default, so callers must fill the horse through setters.
	 */
	public Horse() {

	}

	/** Use to construct a lightweight horse */
	public Horse(JSONObject json) throws JSONException{
		// registry, name, sex and referenceNumber are required, and a missing key throws
		// JSONException before the object is complete; keenelandGrad is optional and falls back to
		// false.
		registry = json.getString("registry");
		name = json.getString("name");
		sex = json.getString("sex");
		keenelandGrad = json.optBoolean("keenelandGrad", false);
		referenceNumber = json.getInt("referenceNumber");
		// The calendar starts at the current time. If the trimmed foalingDate text fails to parse
		// with the formatter from Util.formatDate(), the stack trace is printed and the date stays
		// at construction time instead of failing. A missing foalingDate key is not a
		// ParseException, so it still throws JSONException.
		Calendar date = Calendar.getInstance();
		try {
			date.setTime(Util.formatDate().parse(json.getString("foalingDate").trim()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		this.setFoalingDate(date);



	}
	
	public void setRegistry(String registry) {
		this.registry = registry;
	}

	public String getRegistry() {
		return registry;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}
	
	public String getSexDescription() {
		return sexDescription;
	}

	public void setSexDescription(String sexDescription) {
		this.sexDescription = sexDescription;
	}

	public String getColorDescription() {
		return colorDescription;
	}

	public void setColorDescription(String colorDescription) {
		this.colorDescription = colorDescription;
	}

	public void setReferenceNumber(int referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public int getReferenceNumber() {
		return referenceNumber;
	}

	public void setFoalingDate(Calendar foalingDate) {
		this.foalingDate = foalingDate;
	}

	/**
	 * Returns the stored Calendar instance itself, so a caller that mutates it also changes this
	 * horse's foaling date.
	 */
	public Calendar getFoalingDate() {
		return foalingDate;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBreederName() {
		return breederName;
	}

	public void setBreederName(String breederName) {
		this.breederName = breederName;
	}

	public Horse getSire() {
		return sire;
	}

	public void setSire(Horse sire) {
		this.sire = sire;
	}

	public Horse getDam() {
		return dam;
	}

	public void setDam(Horse dam) {
		this.dam = dam;
	}

	public Horse getBroodmareSire() {
		return broodmareSire;
	}

	public void setBroodmareSire(Horse broodmareSire) {
		this.broodmareSire = broodmareSire;
	}

	public Jockey getLastJockey() {
		return lastJockey;
	}
	
	public boolean isKeenelandGrad() {
		return keenelandGrad;
	}

	public void setKeenelandGrad(boolean keenelandGrad) {
		this.keenelandGrad = keenelandGrad;
	}

	public void setLastJockey(Jockey lastJockey) {
		this.lastJockey = lastJockey;
	}

	public Owner getLastOwner() {
		return lastOwner;
	}

	public void setLastOwner(Owner lastOwner) {
		this.lastOwner = lastOwner;
	}
	
	public Trainer getLastTrainer() {
		return lastTrainer;
	}

	public void setLastTrainer(Trainer lastTrainer) {
		this.lastTrainer = lastTrainer;
	}

	public String getAreaFoaled() {
        return areaFoaled;
    }

    public void setAreaFoaled(String areaFoaled) {
        this.areaFoaled = areaFoaled;
    }

    public RaceRecord getLifeTimeStatistics() {
        return lifeTimeStatistics;
    }

    public void setLifeTimeStatistics(RaceRecord lifeTimeStatistics) {
        this.lifeTimeStatistics = lifeTimeStatistics;
    }

    /**
     * Returns the list reference as held, or null if it was never set.
     */
    public List<RaceRecord> getYearlyStatistics() {
        return yearlyStatistics;
    }

    public void setYearlyStatistics(List<RaceRecord> yearlyStatistics) {
        this.yearlyStatistics = yearlyStatistics;
    }

    public boolean isDomesticFoaled() {
        return isDomesticFoaled;
    }

    public void setDomesticFoaled(boolean isDomesticFoaled) {
        this.isDomesticFoaled = isDomesticFoaled;
    }

    public boolean isStabled() {
        return isStabled;
    }

    public void setStabled(boolean isStabled) {
        this.isStabled = isStabled;
    }
}
