// Stand-in for the directions web service (Google Directions JSON API shape).
// GET /stub/directions/json?origin=LAT,LNG&destination=LAT,LNG&... answers a route
// computed from the two points given: an L-shaped path, first along the latitude
// (north/south), then along the longitude (east/west). Each step carries its two ends
// as an encoded polyline (the standard polyline encoding) plus distance and duration.
// No outside service is asked.

const SPEED_M_PER_S = 30000 / 3600; // 30 km/h in town

function parsePoint(text) {
  const parts = String(text || '').split(',');
  if (parts.length !== 2) return null;
  const lat = Number(parts[0]);
  const lng = Number(parts[1]);
  if (!isFinite(lat) || !isFinite(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
  return { lat, lng };
}

// Great-circle distance in metres.
function distanceMeters(a, b) {
  const rad = Math.PI / 180;
  const dLat = (b.lat - a.lat) * rad;
  const dLng = (b.lng - a.lng) * rad;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.lat * rad) * Math.cos(b.lat * rad) * Math.sin(dLng / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
}

function encodeNumber(value) {
  let v = value < 0 ? ~(value << 1) : value << 1;
  let out = '';
  while (v >= 0x20) {
    out += String.fromCharCode((0x20 | (v & 0x1f)) + 63);
    v >>= 5;
  }
  return out + String.fromCharCode(v + 63);
}

// Standard encoded polyline of a list of {lat, lng}.
function encodePolyline(points) {
  let lastLat = 0;
  let lastLng = 0;
  let out = '';
  for (const p of points) {
    const lat = Math.round(p.lat * 1e5);
    const lng = Math.round(p.lng * 1e5);
    out += encodeNumber(lat - lastLat) + encodeNumber(lng - lastLng);
    lastLat = lat;
    lastLng = lng;
  }
  return out;
}

function distanceText(m) {
  return m < 1000 ? Math.round(m) + ' m' : (m / 1000).toFixed(1) + ' km';
}

function durationText(s) {
  const mins = Math.max(1, Math.round(s / 60));
  return mins + (mins === 1 ? ' min' : ' mins');
}

function step(start, end, instructions) {
  const meters = Math.round(distanceMeters(start, end));
  const seconds = Math.round(meters / SPEED_M_PER_S);
  return {
    travel_mode: 'DRIVING',
    html_instructions: instructions,
    start_location: start,
    end_location: end,
    polyline: { points: encodePolyline([start, end]) },
    distance: { value: meters, text: distanceText(meters) },
    duration: { value: seconds, text: durationText(seconds) },
  };
}

function route(origin, destination) {
  const corner = { lat: destination.lat, lng: origin.lng };
  const steps = [];
  if (corner.lat !== origin.lat) {
    steps.push(step(origin, corner, 'Head <b>' + (corner.lat > origin.lat ? 'north' : 'south') + '</b>'));
  }
  if (destination.lng !== corner.lng) {
    steps.push(step(corner, destination, 'Turn <b>' + (destination.lng > corner.lng ? 'east' : 'west') + '</b>'));
  }
  if (steps.length === 0) steps.push(step(origin, destination, 'You are there'));
  const meters = steps.reduce((sum, s) => sum + s.distance.value, 0);
  const seconds = steps.reduce((sum, s) => sum + s.duration.value, 0);
  const path = [origin].concat(steps.map(s => s.end_location));
  return {
    summary: 'Local route',
    bounds: {
      northeast: { lat: Math.max(origin.lat, destination.lat), lng: Math.max(origin.lng, destination.lng) },
      southwest: { lat: Math.min(origin.lat, destination.lat), lng: Math.min(origin.lng, destination.lng) },
    },
    legs: [{
      start_location: origin,
      end_location: destination,
      start_address: origin.lat + ',' + origin.lng,
      end_address: destination.lat + ',' + destination.lng,
      distance: { value: meters, text: distanceText(meters) },
      duration: { value: seconds, text: durationText(seconds) },
      steps,
    }],
    overview_polyline: { points: encodePolyline(path) },
    warnings: [],
    waypoint_order: [],
  };
}

function directionsHandler(req, res) {
  const origin = parsePoint(req.query.origin);
  const destination = parsePoint(req.query.destination);
  if (!origin || !destination) {
    res.json({ status: 'INVALID_REQUEST', error_message: 'origin and destination must be LAT,LNG', routes: [] });
    return;
  }
  res.json({ status: 'OK', routes: [route(origin, destination)] });
}

module.exports = { directionsHandler, encodePolyline, route };
