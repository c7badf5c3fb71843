package com.sytenex;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches a route from the directions XML service and turns it into map points.
 */
public class DirectionsHelper {

    /**
     * Returns the parsed XML reply, or null when the request or the parsing fails.
     */
    public Document getDirectionsDocument(LatLng from, LatLng to, String mode) {
        String url = "https://maps.googleapis.com/maps/api/directions/xml?"
                + "origin=" + from.latitude + "," + from.longitude
                + "&destination=" + to.latitude + "," + to.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            InputStream in = response.getEntity().getContent();
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(in);
            in.close();
            return doc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The points of the route in driving order: for each step its start, the points of its
     * encoded polyline, then its end. A null document gives an empty list.
     */
    public ArrayList<LatLng> getRoutePoints(Document doc) {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);

            points.add(readLocation((Element) step.getElementsByTagName("start_location").item(0)));

            NodeList polyline = step.getElementsByTagName("polyline");
            if (polyline.getLength() > 0) {
                Element pointsElement = (Element) ((Element) polyline.item(0)).getElementsByTagName("points").item(0);
                points.addAll(decodePolyline(pointsElement.getTextContent()));
            }

            points.add(readLocation((Element) step.getElementsByTagName("end_location").item(0)));
        }
        return points;
    }

    private LatLng readLocation(Element location) {
        double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent().trim());
        double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent().trim());
        return new LatLng(lat, lng);
    }

    /**
     * Decodes the encoded polyline format of the directions reply: each value is a zig-zag
     * encoded delta in 1e-5 degrees, written in 5-bit chunks offset by 63.
     */
    private ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
