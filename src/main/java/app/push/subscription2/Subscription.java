/*
 * Wraps one push subscription whose settings live in a JSON text, with a route, a connection and
 * parallel lists of stop times and names. ensureLoaded parses the text once into jsonRoot and
 * caches the service-day strings and day offsets, and most getters call it first. Setters that
 * edit the tree write it back to jsonText right away, so jsonText always holds the edits; setId
 * instead edits a fresh parse and drops jsonRoot so that the next ensureLoaded parses again. Days
 * are kept either as a 7-character weekday string or as a per-day calendar string starting at
 * beginOffset, and the weekday, count and next-time methods handle both forms. adjustTo and
 * adjustFrom move the route's request time and its time offset, which getToTime adds together.
 */
package app.push.subscription2;

import android.content.Context;

import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Part;
import app.push.subscription.PushSubscription;
import app.util.AppUtils;

import de.talnolor.data.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Subscription implements PushSubscription {

	/**
	 * Subscription name, read and written through getSubscriptionName and setSubscriptionName.
	 */
	public String note = null;
	public TalnolorDateTime arrival;
	
	/**
	 * Strings of '0' and '1' taken from serviceDays: character i of selectableDays or selectedDays
	 * stands for day beginOffset+i, while selectedWeekdays has one character per weekday slot.
	 */
	public String selectableDays, selectedDays, selectedWeekdays;
	/**
	 * Days since 1980 of the serviceDays begin and end dates, set only when there is no weekday
	 * string.
	 */
	public int beginOffset, endOffset;
	
	public boolean pending = false;
	/**
	 * Also returned by isRepeating.
	 */
	public boolean expired = false;
	
	
	// session items
	public TalnolorDateTime currentTime;
	
	/**
	 * Serialized form that getId and setId parse directly; every tree edit is written back here.
	 */
	public String jsonText;
	/**
	 * Parse cache that stays null until ensureLoaded runs, and is reset by setId.
	 */
	public JSONObject jsonRoot;
	
	// props
	public String title;
	/**
	 * Supplies the start and target locations, the request time and the time offset in minutes.
	 */
	public ConnectionRequest route;
	/**
	 * Gives the connection checksum and departure stop, and null turns those getters into null
	 * results.
	 */
	public Connection clientSettings;
	public String origin;
  /**
   * Indexed in parallel with stopNames, whose size bounds every index loop here.
   */
  public Vector<TalnolorDateTime> stops;
  public Vector<String> stopNames;
	
  public String summary;

  public Part journey;
  public TalnolorDateTime pause;
  public boolean navigationAbo = false;
  public boolean enabled = false;
  public String message;
  public TalnolorDateTime nextTime;
  public String sectionNames;
  /**
   * Copied when read and when written, so callers never share this list.
   */
  public List<String> channelIds = new ArrayList<>();
	
  
	/**
	 * Stores the JSON text without parsing it; parsing waits until the first ensureLoaded.
	 */
	public Subscription(String _title, String _json, ConnectionRequest _route,
	    String _origin, String _summary) {
	  title=_title;
	  jsonText=_json;
	  route=_route;
	  origin=_origin;
	  
	  summary=_summary;
	}
	
	public void setArrival(TalnolorDateTime _arrival) {
	  arrival=_arrival;
	}

	public void setStopsAndNames(Vector<TalnolorDateTime> _stops, Vector<String> _names){
	  stops=_stops;
	  stopNames=_names;
	}
	
	@Override public void setRequest(ConnectionRequest _route) {
	  route=_route;
	}
	
	@Override public ConnectionRequest getRequest(){
	  return route;
	}
	   
	@Override public void setConnection(Connection _conn){
	  clientSettings=_conn;
	}
	
	@Override public Connection getConnection(){
	  return clientSettings;
	}
	  
	public void setExpired(boolean _e) {
	  expired=_e;
	}
	
	@Override public void setTitle(String _title) {
	  title=_title;
	}
	
	@Override public String getTitle() {
	  return title;
	}
	   
	/**
	 * Reads the id from a fresh parse of jsonText rather than from jsonRoot, and gives null when
	 * the subscription object or its id is missing.
	 */
	@Override public String getId() {
	  ensureLoaded();
    String str;
    
    try {
      JSONObject sub=(JSONObject)((JSONObject)(new JSONTokener(jsonText)).nextValue()).get("subscription");
      str=sub.getString("id");
    } catch (JSONException e) {
      return null;
    }
    return str;
	}

	/**
	 * Changes only jsonText; clearing jsonRoot makes the next ensureLoaded parse the new text
	 * again. On a JSON error the text is left unchanged.
	 */
	@Override public void setId(String _id) {
    try {
      JSONObject jsonRoot=(JSONObject)(new JSONTokener(jsonText)).nextValue();
      JSONObject sub=(JSONObject)jsonRoot.get("subscription");
      sub.put("id", _id);
      jsonText=jsonRoot.toString();
      this.jsonRoot=null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
	}
	
	/**
	 * Reports the expired flag set through setExpired.
	 */
	@Override public boolean isRepeating() {
    return expired;
	}
	
	public String getOrigin() {
	  return origin;
	}
	
	
	@Override
	public void setSubscriptionName(String _note) {
    note = _note;
	}
	  
	@Override
	public boolean[] getWeekdays() {
	  // if length==1, no choices!
	  ensureLoaded();
	 
	  // Slot k holds weekday k as a day count since 1980 taken modulo 7, which matches the
	  // charAt(day%7) lookup in computeNextTime.
	  boolean[] daySet=new boolean[]{false,false,false,false,false,false,false};
	  
	  if (selectedWeekdays!=null) {
      for(int i=0;i<7;i++) {
        daySet[i]=(selectedWeekdays.charAt(i)=='1'?true:false);
      }
      
	  } else {
  	  // A single selected calendar day counts as a one-off with no weekday, so all seven flags
  	  // stay false; for example "0010000" becomes "1", of length 1.
  	  if (selectedDays.replaceAll("0", "").length()==1) return daySet;
  	  	  
    	for(int offset=0;offset<selectedDays.length();offset+=7) {
    	  for(int i=0;i<7;i++) {
    	    if (offset+i>=selectedDays.length()) break;
    	    // Day index offset+i maps to slot (i + beginOffset%7) mod 7; for example beginOffset
    	    // 10 and i 5 give 3+5=8, which wraps to slot 1.
    	    int pos=i+beginOffset%7;
    	    if (pos>=7) pos-=7;
    	    if (selectedDays.charAt(offset+i)=='1') daySet[pos]=true;
    	  }
      }
	  }

    return daySet;
	}
	
	@Override
	public int getLeadTime() {
	  ensureLoaded();
	  
		try {
      // This "begin" is the integer on the subscription object, not the ISO date string of the
      // same name under serviceDays.
      return ((JSONObject)jsonRoot.get("subscription")).getInt("begin");
    } catch (JSONException e) {
      throw new RuntimeException("lead time missing");
    }
	}
	
	@Override
	public boolean isNoSound() {
	  ensureLoaded();
	  
		boolean noSound=false;
		
		try {
		  // A missing key counts as sound on.
		  noSound=((JSONObject)jsonRoot.get("subscription")).optBoolean("nosound",false);
      
    } catch (JSONException e) {
      e.printStackTrace();
    }
		
	  return noSound;
	}
	
  @Override public int getDelay() {
    ensureLoaded();
    try {
      // Path is subscription, then connection, then serviceDays; a missing step throws.
      return ((JSONObject)((JSONObject)((JSONObject)jsonRoot.get("subscription")).get("connection")).get("serviceDays")).getInt("minDeviationInterval");
    } catch (JSONException e) {
      throw new RuntimeException("delay missing");
    }
  }
  
  /**
   * Returns true only when every comma-separated name appears in monitorFlags; with no flags array
   * the result is false.
   */
  @Override public boolean containsFilter(String dbgLevels) {
    ensureLoaded();
    
    try {
      JSONArray flags=((JSONObject)((JSONObject)jsonRoot.get("subscription")).get("connection"))
      .optJSONArray("monitorFlags");
      
      if (flags==null) return false;
      
      // separate
      String[] _dbgLevels=AppUtils.splitString(dbgLevels,",");
      
      // all in dbgLevels must be present
      for(int i=0;i<_dbgLevels.length;i++) {
        boolean found=false;
        for(int j=0;j<flags.length();j++) {
          if (flags.getString(j).equals(_dbgLevels[i])) {
            found=true;
            break;
          }
        }
        if (!found) return false; // flag not found
      }
      return true;
    } catch (JSONException e) {
      throw new RuntimeException("json invalid");
    }
  }
  
  @Override public void addFilter(String dbgLevels) {
    // An empty string returns before any parsing, which setMonitorFlags relies on to leave no
    // flags.
    if (dbgLevels.length()==0) return;
    ensureLoaded();
    
    try {
      JSONObject sub=(JSONObject)((JSONObject)jsonRoot.get("subscription")).get("connection");
      
      JSONArray flags=sub.optJSONArray("monitorFlags");
      if (flags==null) {
        flags=new JSONArray();
        // The new array is put into the tree before it is filled, so later puts reach the stored
        // array.
        sub.put("monitorFlags",flags);
      }
      
      // separate
      String[] _dbgLevels=AppUtils.splitString(dbgLevels,",");
      
      // add into list if not existing
      for(int i=0;i<_dbgLevels.length;i++) {
        boolean found=false;
        for(int j=0;j<flags.length();j++) {
          if (flags.getString(j).equals(_dbgLevels[i])) {
            found=true;
          }
        }
        // Names are appended in order; a name repeated in the input is skipped the second time
        // because its first copy is now in flags.
        if (!found) flags.put(flags.length(), _dbgLevels[i]);
      }
      
    } catch (JSONException e) {
      throw new RuntimeException("json invalid");
    }
    // Keeps jsonText in step with the tree edited above.
    jsonText=jsonRoot.toString();
  }
  
  /**
   * Rebuilds the flags without the listed names, and drops the key when none remain so that
   * containsFilter then sees no array.
   */
  @Override public void removeFilter(String dbgLevels) {
    ensureLoaded();
    
    try {
      JSONObject sub=(JSONObject)((JSONObject)jsonRoot.get("subscription")).get("connection");
      
      JSONArray flags=sub.optJSONArray("monitorFlags");
      if (flags==null) return;
      
      // separate
      String[] _dbgLevels=AppUtils.splitString(dbgLevels,",");
      
      // keep the flags not listed in dbgLevels
      Vector<String> remaining=new Vector<>();
      for(int j=0;j<flags.length();j++) {
        boolean found=false;
        for(int i=0;i<_dbgLevels.length;i++) {
          if (flags.getString(j).equals(_dbgLevels[i])) {
            found=true;
            break;
          }
        }
        if (!found) remaining.add(flags.getString(j));
      }
      
      if (remaining.size()==0) {
        sub.remove("monitorFlags");
      } else {
        JSONArray newFlags=new JSONArray();
        for(int i=0;i<remaining.size();i++) {
          newFlags.put(i, remaining.get(i));
        }
        sub.put("monitorFlags",newFlags);
      }
    } catch (JSONException e) {
      throw new RuntimeException("json invalid");
    }
    jsonText=jsonRoot.toString();
  }
  
	@Override
	public boolean hasAnyWeekday() {
	  boolean[] flags=getWeekdays();
		for(boolean b:flags) {
			if (b) return true;
		}
		return false;
	}

	
	/**
	 * Counts, for each weekday slot, the selectable calendar days from today onward, using the
	 * same slot mapping as getWeekdays.
	 */
	@Override
	public int[] getWeekdayCounts() {
	  ensureLoaded();
	  
    int[] daySet=new int[]{0,0,0,0,0,0,0};
    
    int today=(new TalnolorDateTime()).daysSince1980();
    for(int offset=0;offset<selectableDays.length();offset+=7) {
      for(int i=0;i<7;i++) {
        if (offset+i>=selectableDays.length()) break;
        int pos=i+beginOffset%7;
        if (pos>=7) pos-=7;
        if (selectableDays.charAt(offset+i)=='1') {
          // Day index d is day beginOffset+d, so the test keeps days not before today; for example
          // beginOffset 100 and today 103 skip indexes 0 to 2.
          if (offset+i>=today-beginOffset) daySet[pos]++;
        }
      }
    }
    return daySet;
	}
	
	@Override
	public Part getJourney() {
		return journey;
	}
	
	public String getJsonText() { 
		return jsonText;
	}

	   
	@Override public String getDisplayTitle() {
  	return route.start.getName();
	}
  
     
  public String getSelectableDays() {
    return selectableDays;
  }
  
  @Override public TalnolorDateTime getFromTime(){
    return route.requestTime;
  }
  
  public TalnolorDateTime getNullTime() {
    return null;
  }
        
  public String getSummary() {
    return summary;
  }
 
  public String getSummaryText() {
    return summary;
  }

  @Override
  public TalnolorDateTime getToTime() {
    // Adds the offset in minutes to the request time; for example request minute m with offset 30
    // gives m+30.
    return new TalnolorDateTime(route.requestTime.getMinutes() + route.timeOffset);
  }
  
  @Override
  public int getType() {
    // 3 when the route has a positive time offset, else 2
    if (route!=null && route.timeOffset>0) return 3;
    return 2;
  }
  
  /**
   * Writes the subscription's integer "begin"; a JSON error is only printed, and jsonText is
   * rewritten either way.
   */
  @Override
  public void setLeadTime(int offset) {
    ensureLoaded();
    
    try {
      ((JSONObject)jsonRoot.get("subscription")).put("begin",offset);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    jsonText=jsonRoot.toString();
    
  }

  @Override
  public void setDelay(int n) {
    ensureLoaded();
    
    // Same path as getDelay, so a missing step is printed and the tree is left as it was.
    try {
      ((JSONObject)((JSONObject)((JSONObject)jsonRoot.get("subscription")).get("connection")).get("serviceDays")).put("minDeviationInterval",n);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    jsonText=jsonRoot.toString();

  }
  
  @Override
  public void setNoSound(boolean value) {
    ensureLoaded();
    
    try {
      ((JSONObject)jsonRoot.get("subscription")).put("nosound",value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    jsonText=jsonRoot.toString();

  }


  public TalnolorDateTime getEndDate() {
    // endOffset is set only for calendar subscriptions, so weekday ones keep its default.
    return TalnolorDateTime.fromDays(endOffset);
  }
  
  public int getSelectedIndex() {
    return -1;
  }
  
  @Override
  public int getTimeCount() {
    // Counted from stopNames, so null names mean no times even when stops is set.
    return stopNames == null ? 0 : stopNames.size();
  }
  
  @Override
  public boolean isDueAt(int i) {
    // check current time < arrival time
    if (currentTime==null) return true;
    
    // Null currentTime means nothing was sent yet, so every time is due; i must be a valid index
    // into stops.
    return currentTime.getMillis()<stops.get(i).getMillis();
  }
  
  @Override
  public int countDueTimes() {
    int c=0;
    for(int i=0;i<getTimeCount();i++) {
      if (isDueAt(i)) c++;
    }
    return c;
  }
  
  @Override
  public TalnolorDateTime getTimeAt(int i) {
    return stops.get(i);
  }
  
  @Override
  public String getLabelText(Context context, int i) {
    return stopNames.get(i);
  }
  
  /**
   * Picks, among the selected days at the route's time of day, the candidate nearest to t in
   * either direction, so the result may be earlier than t. The minute-0 start is replaced by any
   * candidate nearer than it, and it is returned as is when no day is selected. Ties keep the
   * earlier candidate because the test is strict. Example: t at 10:00 on day D with days D and D+1
   * selected and time 09:00 gives D 09:00, 60 minutes away, over D+1 09:00, 1380 minutes away.
   */
  @Override
  public TalnolorDateTime computeNextTime(TalnolorDateTime t) {
    ensureLoaded();
    
    int timeOfDay=route.requestTime.getTimeOfDay();
    TalnolorDateTime nearest=new TalnolorDateTime(0);
    
    if (selectedDays==null) {
      // weekday based: look one week around t
      for(int day=t.daysSince1980()-7;day<t.daysSince1980()+7;day++) {
        TalnolorDateTime candidate=TalnolorDateTime.fromDaysAndTime(day,timeOfDay);
        if (selectedWeekdays.charAt(day%7)=='1'
            && Math.abs(candidate.getMinutes()-t.getMinutes())<Math.abs(nearest.getMinutes()-t.getMinutes())) {
          nearest=candidate;
        }
      }
      return nearest;
    }
    
    for(int i=0;i<selectedDays.length();i++) {
      // Calendar index i is day beginOffset+i.
      TalnolorDateTime candidate=TalnolorDateTime.fromDaysAndTime(beginOffset+i,timeOfDay);
      if (selectedDays.charAt(i)=='1'
          && Math.abs(candidate.getMinutes()-t.getMinutes())<Math.abs(nearest.getMinutes()-t.getMinutes())) {
        nearest=candidate;
      }
    }
    return nearest;
  }
  
  /**
   * Fixes the arrival side at t: the request's time of day is put on t's date, moved back one day
   * if that lies after t, and the gap to t, clamped to the offset range, becomes timeOffset. The
   * request time is then t minus that offset, so getToTime gives t when no clamp applies. Example:
   * request 09:00, t 09:40, range 0 to 60 gives offset 40 and request 09:00; t 08:30 gives the
   * previous day's 09:00, a 1410-minute gap, clamped to 60, so the request becomes 07:30.
   */
  @Override
  public void adjustTo(TalnolorDateTime t, 
      int maxOffset,
      int minOffset) {
          TalnolorDateTime dt=new TalnolorDateTime(route.requestTime);
          dt.setField(Calendar.YEAR,t.getField(Calendar.YEAR));
          dt.setField(Calendar.MONTH,t.getField(Calendar.MONTH));
          dt.setField(Calendar.DATE,t.getField(Calendar.DATE));
          
          if (t.getMinutes()<dt.getMinutes()) {
            // change day...
            dt=new TalnolorDateTime(dt.getMinutes()-1440);
          }
          
          // The maxOffset test comes first, so it wins if the two bounds conflict.
          if (t.getMinutes()-dt.getMinutes()>maxOffset) {
            route.timeOffset=maxOffset;
          } else if (t.getMinutes()-dt.getMinutes()<minOffset) {
            route.timeOffset=minOffset;
          } else {
            route.timeOffset=t.getMinutes()-dt.getMinutes();  
          }
    
          int offset=t.getMinutes()-route.timeOffset;
          route.setRequestTime(new TalnolorDateTime(offset),false);
  }

  /**
   * Fixes the departure side at t: the old end time, request plus offset, is put on t's date,
   * moved a day ahead if it is before t, and the gap, clamped, becomes the new offset. Example:
   * end 09:30 and t 09:10 give offset 20; t 10:00 moves the end to the next day's 09:30, a gap of
   * 1410, which is clamped to maxOffset.
   */
  @Override public void adjustFrom(TalnolorDateTime t,
      int maxOffset,
      int minOffset) {
    
          // The old end time must be taken before the next line replaces the request time it is
          // built from.
          TalnolorDateTime dt=new TalnolorDateTime(route.requestTime.getMinutes()+route.timeOffset);
          route.setRequestTime(t, false);
          
          dt.setField(Calendar.YEAR,t.getField(Calendar.YEAR));
          dt.setField(Calendar.MONTH,t.getField(Calendar.MONTH));
          dt.setField(Calendar.DATE,t.getField(Calendar.DATE));
          
          if (dt.getMinutes()<t.getMinutes()) {
            // change day...
            dt=new TalnolorDateTime(dt.getMinutes()+1440);
          }
          
          if (dt.getMinutes()-t.getMinutes()>maxOffset) {
            route.timeOffset=maxOffset;
          } else if (dt.getMinutes()-t.getMinutes()<minOffset) {
            route.timeOffset=minOffset;
          } else {
            route.timeOffset=dt.getMinutes()-t.getMinutes();
          }
  }
  public TalnolorDateTime getDefaultTime() {
    return new TalnolorDateTime();
  }
  
  public TalnolorDateTime getArrival() {
    return arrival;
  }
  
  @Override
  public TalnolorDateTime getLastSent() {
    return currentTime;
  }
  
  @Override
  public void setLastSent(TalnolorDateTime dt) {
    // isDueAt compares each stop time against this value.
    currentTime = dt;
  }
  
  @Override
  public String getSubscriptionName() {
    return note;
  }
  
  @Override
  public String getDisplayName() {
    return route.target.getName();
  }
    
  public boolean isPending() {
    return pending;
  }
  
  public void setPending(boolean _p) {
    pending=_p;
  }
   
  public boolean hasFutureArrival() {
    // Strictly later than now, compared in minutes.
    return arrival!=null && arrival.getMinutes()>(new TalnolorDateTime()).getMinutes();
  }
 
  
  /**
   * Parses only while jsonRoot is null. Because jsonRoot is assigned first, a later failed lookup
   * is only printed, and fields read so far stay cached; the text is not parsed again.
   */
  public final void ensureLoaded() {
    if (jsonRoot!=null) return;
    
    try {
      jsonRoot=(JSONObject)(new JSONTokener(jsonText)).nextValue();
      JSONObject sub=(JSONObject)jsonRoot.get("subscription");
      JSONObject conn=(JSONObject)sub.get("connection");
      JSONObject serv=(JSONObject)conn.get("serviceDays");
    
      // An absent key yields null, and a null weekday string selects calendar mode everywhere else
      // in this class.
      selectedDays = serv.optString("selected", null);
      selectableDays = serv.optString("selectable", null);
      selectedWeekdays = serv.optString("selectedWeekdays", null);
      
      if (selectedWeekdays==null) {
        // calendar only: day offsets of the service range
        beginOffset = TalnolorDateTime.parseIso((String)serv.get("begin")).daysSince1980();
        endOffset = TalnolorDateTime.parseIso((String)serv.get("end")).daysSince1980();
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
    
  
  /**
   * Weekday mode writes the seven flags as a '0'/'1' string. Calendar mode rebuilds selectedDays
   * to the same length as selectableDays. Either way the result is stored back in serviceDays and
   * jsonText.
   */
  @Override
  public void setWeekdays(boolean[] daySet) {
    ensureLoaded();
    
    if (selectedWeekdays!=null) {
      selectedWeekdays="";
      for(int i=0;i<7;i++) {
        selectedWeekdays += daySet[i] ? "1" : "0";
      }
      
      try {
        JSONObject sub=(JSONObject)jsonRoot.get("subscription");
        JSONObject conn=(JSONObject)sub.get("connection");
        JSONObject serv=(JSONObject)conn.get("serviceDays");
        serv.put("selectedWeekdays",selectedWeekdays);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      
    } else {
      boolean hasSelectedDay=false;
      for(int i=0;i<daySet.length;i++) {
        if (daySet[i]) hasSelectedDay=true;
      }
      
      selectedDays="";
      
      if (hasSelectedDay) {
        for(int i=0;i<selectableDays.length();i++) {
          // Same slot mapping as getWeekdays, so reading back after writing gives the same
          // weekdays for the selectable days.
          int pos=i%7+beginOffset%7;
          if (pos>=7) pos-=7;
          // A day is selected only if it is selectable and its weekday is chosen.
          selectedDays += (selectableDays.charAt(i)=='1' && daySet[pos]) ? "1" : "0";
        }

      } else {
        for(int i=0;i<selectableDays.length();i++) {
          int toFindDay=beginOffset+i;
          // With no weekday chosen, only the route's own request day is marked, which getWeekdays
          // then reads as a one-off with all flags false.
          selectedDays += (route.requestTime.daysSince1980()==toFindDay) ? "1" : "0";
        }
      }
      try {
        JSONObject sub=(JSONObject)jsonRoot.get("subscription");
        JSONObject conn=(JSONObject)sub.get("connection");
        JSONObject serv=(JSONObject)conn.get("serviceDays");
        serv.put("selected", selectedDays);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    
    jsonText=jsonRoot.toString();
  }


  @Override
  public void setLabel(String value) {
    // the label is the status the subscription was stored with, held as its title
    title = value;
  }


  @Override
  public String getLabel() {
    return title;
  }


  public void setExtraNames(List<String> names) {
  }

  public List<String> getExtraNames() {
    // Extra names are never stored, so the setter above ignores its argument.
    return Collections.emptyList();
  }


  @Override
  public void setJourney(Part p) {
    journey = p;
  }


  public Location getLocation() {
    return null;
  }


  public Location getPlace() {
    return null;
  }


  public String getHint() {
    return null;
  }

  /**
   * Replaces the monitor flags of the connection with the comma-separated names given.
   */
  @Override
  public void setMonitorFlags(String flags) {
    // Removes the whole flags array and syncs jsonText before addFilter adds the new names, so an
    // empty string leaves no flags.
    ensureLoaded();
    try {
      ((JSONObject)((JSONObject)jsonRoot.get("subscription")).get("connection")).remove("monitorFlags");
    } catch (JSONException e) {
      throw new RuntimeException("json invalid");
    }
    jsonText=jsonRoot.toString();
    addFilter(flags);
  }

  @Override
  public void setFilters(List<String> list) {
    // An empty list joins to "" and so clears all flags.
    setMonitorFlags(String.join(",", list));
  }

  @Override
  public List<String> getAttributes() {
    return new ArrayList<>(channelIds);
  }

  @Override
  public void setAttributes(List<String> attributes) {
    channelIds = new ArrayList<>(attributes);
  }

  @Override
  public String getConnectionKey() {
    return clientSettings != null ? clientSettings.getChecksum() : null;
  }

  /**
   * The checksum the subscription was made with, which matches the connection on any day.
   */
  @Override
  public String getConnectionTag() {
    return summary;
  }

  @Override
  public String getFirstStopId() {
    // Follows the departure stop's location to its remote id.
    return clientSettings != null ? clientSettings.getDepartureStop().getLocation().getRemoteId() : null;
  }

  @Override
  public Location getFromLocation() {
    return route != null ? route.start : null;
  }

  @Override
  public Location getToLocation() {
    return route != null ? route.target : null;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public void setMessage(String _message) {
    message = _message;
  }

  @Override
  public TalnolorDateTime getNextTime() {
    return nextTime;
  }

  @Override
  public void setNextTime(TalnolorDateTime t) {
    nextTime = t;
  }

  @Override
  public boolean hasNext() {
    // Strictly later than now, compared in minutes; a null next time means none.
    return nextTime != null && nextTime.getMinutes() > (new TalnolorDateTime()).getMinutes();
  }

  /**
   * Active means alerts without sound, as for GenericPushAbo, where it is stored as NOSOUND.
   */
  @Override
  public boolean isActive() {
    return isNoSound();
  }

  @Override
  public void setActive(boolean _active) {
    // Writes the same nosound key as setNoSound, so active and no-sound are one stored value.
    setNoSound(_active);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(boolean _enabled) {
    enabled = _enabled;
  }

  @Override
  public TalnolorDateTime getPause() {
    return pause;
  }

  @Override
  public void setPause(TalnolorDateTime _pause) {
    pause = _pause;
  }

  @Override
  public boolean isPausedToday() {
    // True while the pause time is later than now, compared in milliseconds.
    return pause != null && pause.getMillis() > (new TalnolorDateTime()).getMillis();
  }

  @Override
  public boolean isNavigationAbo() {
    return navigationAbo;
  }

  @Override
  public void setNavigationAbo(boolean _navigationAbo) {
    navigationAbo = _navigationAbo;
  }

  /**
   * The latest received message time, or now when there is none.
   */
  @Override
  public TalnolorDateTime getLastTime() {
    // Scans the stop times counted by getTimeCount for the largest in milliseconds; with none it
    // returns a new date-time for now.
    TalnolorDateTime last = null;
    for (int i = 0; i < getTimeCount(); i++) {
      if (last == null || stops.get(i).getMillis() > last.getMillis()) last = stops.get(i);
    }
    return last != null ? last : new TalnolorDateTime();
  }

  /**
   * Selectable calendar days, or the weekday string of a weekday subscription.
   */
  @Override
  public String getRepeatDays() {
    ensureLoaded();
    // Weekday subscriptions have no selectable string, so the weekday string is returned instead.
    return selectableDays != null ? selectableDays : selectedWeekdays;
  }

  @Override
  public void setSectionNames(String names) {
    sectionNames = names;
  }

  @Override
  public String getSectionNames() {
    return sectionNames;
  }
}
