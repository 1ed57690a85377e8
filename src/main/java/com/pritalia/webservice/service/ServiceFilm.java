/*
 * Singleton service that fetches the cinema film list as raw text with a one-hour cache age,
 * parses it into Film objects with Gson, and posts an EventFilmList carrying either the films or
 * the error. A custom deserializer turns each schedule array of hour and date objects into a
 * sorted list of Date values.
 */
package com.pritalia.webservice.service;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pritalia.datas.WebserviceUrlBuilder;
import com.pritalia.datas.bean.Film;
import com.pritalia.datas.parser.FilmsParser;
import com.pritalia.webservice.callback.WebserviceResponseCallback;
import com.pritalia.webservice.event.EventFilmList;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Service call relative to the cinema menu item
 */
public class ServiceFilm extends ServiceBase {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final ServiceFilm instance = new ServiceFilm();

    public static ServiceFilm getInstance() {
        return instance;
    }

    private ServiceFilm() {
        // NC
    }

    /**
     * Get film list
     */
    public void listFilms(final Context ctx) {
        String url = WebserviceUrlBuilder.getInstance(ctx).getListFilmUrl();
        // A one-hour max age is recorded in CacheManager after each successful fetch, and bypass
        // false lets a still-valid cached copy be served.
        doStringRequest(ctx, url, DateUtils.HOUR_IN_MILLIS, false, new WebserviceResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The adapter is registered for the exact type List<Date>, so every Film field
                // declared with that type is parsed by ScheduleListDeserializer.
                gsonBuilder.registerTypeAdapter(new TypeToken<List<Date>>(){}.getType(), new ScheduleListDeserializer());
                Gson gson = gsonBuilder.create();
                List<Film> films = gson.fromJson(response, new TypeToken<ArrayList<Film>>() {}.getType());
                // A cache hit and a network response both arrive here as the same raw String, so
                // parsing happens on either path.
                postEvent(new EventFilmList(null, films));
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                postEvent(new EventFilmList(volleyError, null));
            }
        });
    }

    /**
     * Class for parsing schedule list
     */
    private class ScheduleListDeserializer implements JsonDeserializer<List<Date>> {

        @Override
        public List<Date> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A JSON value that is not an array produces a null list rather than an empty one.
            List<Date> dates = null;
            if (json.isJsonArray()) {
                // Parses the concatenation of hour then date, so an hour "1430" followed by a date
                // in dd/MM/yyyy form matches HHmm then dd/MM/yyyy; it uses the device's default
                // time zone and locale.
                SimpleDateFormat _dateFormat = new SimpleDateFormat("HHmmdd/MM/yyyy");

                JsonArray array = json.getAsJsonArray();
                dates = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject item = array.get(i).getAsJsonObject();
                    try {
                        dates.add(_dateFormat.parse(item.get("hour").getAsString() + item.get("date").getAsString()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The dates are ordered by FilmsParser.DateComparator before the list is returned.
                Collections.sort(dates, new FilmsParser.DateComparator());
            }
            return dates;
        }
    }
}
