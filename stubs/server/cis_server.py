#!/usr/bin/env python3
# Stands in, for local runs and tests, for the city's CISService web services (JSON over HTTP POST to
# /hwServices/CISService.svc/<Method>, photo upload to /hwServices/WSUploadForm.aspx) and for the public
# geocoding / places-autocomplete endpoints (/maps/api/...). Every answer is computed from data.json and from
# what was sent; what is sent is kept in memory: GET /_test/state reads it back, POST /_test/reset forgets it.
# The same handler also listens with TLS for the app's https web-services URLs, with the test certificate
# services.example.crt / .key beside this file (hosts services.example, api-host.example); the state lists the
# paths of the calls that came over plain http ("cleartext").
# Python 3 standard library only. Usage: python3 cis_server.py [port [tls_port]] (127.0.0.1, ports 80 and 443 by default)
import base64, binascii, datetime, json, math, os, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
MEMBER_FIELDS = ["member_name", "member_key", "member_url", "member_address1", "member_city", "member_state",
                 "member_latitude", "member_longitude", "member_url_inspections", "member_url_executive",
                 "member_url_web_services"]
TASK_KEYS = ["task_id", "service_type_id", "task_code", "task_desc", "iusr_information_only", "task_footer_text"]
REQUEST_KEYS = ["rec_id", "work_order_number", "ticket_number", "task_code", "category", "address", "city",
                "latitude", "longitude", "due_date", "priority", "status_code", "status", "comments"]
PHOTO_KEYS = ["rec_id", "file_name", "module", "size"]
LOCK = threading.Lock()
STATE = {}


def reset():
    STATE.clear()
    STATE.update(requests=[], devices={}, photos={}, cleartext=[])


def member(key):
    return next((m for m in DATA["members"] if m["member_key"] == key), None)


def requests_of(m):
    return m["service_requests"] + [r for r in STATE["requests"] if r["member_key"] == m["member_key"]]


def all_requests():
    return [r for m in DATA["members"] for r in m["service_requests"]] + STATE["requests"]


# ---- CISService methods: each takes the posted JSON object and returns what is sent back as JSON ----

def does_townslist_exist(b):
    m = member(b.get("member_key"))
    ok = m is not None and m["member_code"] == b.get("member_code")
    row = {k: m[k] if ok else "" for k in MEMBER_FIELDS}
    row["return_message"] = "success" if ok else "Member not found"
    return [row]


def update_device_id(b):
    android_id, device_id = b.get("android_id") or "", b.get("device_id") or ""
    if member(b.get("member_key")) is None or not android_id or not device_id:
        return [{"return_message": "Device not registered: member_key, android_id and device_id are required"}]
    new = {"member_key": b["member_key"], "device_id": device_id}
    old = STATE["devices"].get(android_id)
    STATE["devices"][android_id] = new
    return [{"return_message": "success",
             "device_status": "registered" if old is None else "unchanged" if old == new else "updated"}]


def get_service_types(b):
    m = member(b.get("member_key"))
    return m["service_types"] if m else []


def get_tasks(b):
    m = member(b.get("member_key"))
    return [{k: t[k] for k in TASK_KEYS} for t in (m["tasks"] if m else [])
            if t["service_type_id"] == b.get("service_type_id")]


def gps_tracker(b):
    m = member(b.get("member_key"))
    task_id = b.get("TaskID") or ""
    if m is None:
        return {"return_message": "Your request was not accepted: unknown member.", "rec_id": ""}
    task = next((t for t in m["tasks"] if task_id and task_id in (t["task_code"], t["task_id"])), None)
    if task is None:
        return {"return_message": "Your request was not accepted: no valid task was selected.", "rec_id": ""}
    rec_id = str(max([1000] + [int(r["rec_id"]) for r in all_requests()]) + 1)
    due = (datetime.date.today() + datetime.timedelta(days=task["days_due"])).strftime("%Y/%m/%d")
    status = m["statuses"][0] if m["statuses"] else {"return_code": "", "return_description": ""}
    rec = {"rec_id": rec_id, "work_order_number": rec_id, "ticket_number": "SR" + rec_id,
           "task_code": task["task_code"], "category": task["task_desc"], "address": b.get("Address") or "",
           "city": b.get("Locality") or "", "latitude": b.get("Latitude") or "", "longitude": b.get("Longitude") or "",
           "due_date": due, "priority": task["priority"], "status_code": status["return_code"],
           "status": status["return_description"], "comments": b.get("comments") or "",
           "member_key": m["member_key"], "sent": b}
    STATE["requests"].append(rec)
    return {"return_message": "Thank you. Your request for %s was received as ticket %s (due %s)."
                              % (task["task_desc"], rec["ticket_number"], due), "rec_id": rec_id}


def member_data(b):
    m = member(b.get("member_key"))
    req = b.get("member_request")
    if m is None:
        return []
    if req == "service_requests":
        return [{k: r.get(k, "") for k in REQUEST_KEYS} for r in requests_of(m)]
    if req == "status":
        return [{"return_code": s["return_code"], "return_description": s["return_description"]}
                for s in m["statuses"] if s["status_group"] == b.get("member_request_filter")]
    lists = {"online_services": "online_services", "directory": "directory", "status_group": "status_groups",
             "locate_additional_services": "additional_services"}
    return m[lists[req]] if req in lists else []


def get_locate_detail(b):
    wanted = b.get("member_request_filter") or ""
    r = next((r for r in all_requests() if wanted and wanted in (r["ticket_number"], r["work_order_number"])), None)
    if r is None:
        return []
    place = ", ".join(v for v in (r["address"], r["city"]) if v)
    details = "%s, due %s" % (r["status"], r["due_date"]) + (", at " + place if place else "") \
        + (". " + r["comments"] if r["comments"] else "")
    return [{"return_code_label": "Work order #: ", "return_code": r["work_order_number"], "job_code": r["task_code"],
             "return_description_label": "Category: ", "return_description": r["category"],
             "return_description3_label": "Status: ", "return_description3": details}]


def get_images(b):
    return [{k: p[k] for k in PHOTO_KEYS} for p in STATE["photos"].get(b.get("so_wo_id") or "", [])]


CIS = {"doestownslistexist": does_townslist_exist, "updatezalvovikcitizendeviceid": update_device_id,
       "getservicetypes": get_service_types, "gettaskbyservicetypecrm": get_tasks, "gpstracker": gps_tracker,
       "memberdataa": member_data, "getlocatedetail": get_locate_detail, "getimages": get_images}


def upload(f):
    # form fields image_data, FileName, memberkey, empcode, modulecode, recid; the query repeats memberkey, id...
    rec_id = f.get("recid", f.get("id", ""))
    if member(f.get("memberkey")) is None:
        return "Upload failed: unknown member key"
    if not rec_id:
        return "Upload failed: no record id"
    try:
        data = base64.b64decode(f.get("image_data", ""))
    except (binascii.Error, ValueError):
        data = b""
    if not data:
        return "Upload failed: image_data is empty or not base64"
    photos = STATE["photos"].setdefault(rec_id, [])
    photos.append({"rec_id": rec_id, "file_name": f.get("FileName") or f.get("filename") or "image001.jpg",
                   "module": f.get("modulecode") or f.get("type") or "", "size": len(data),
                   "image_data": base64.b64encode(data).decode("ascii")})
    return "Upload success: %s stored for record %s (%d bytes, photo %d)" % (
        photos[-1]["file_name"], rec_id, len(data), len(photos))


# ---- geocoding and places autocomplete (shapes of the public Geocoding / Places Autocomplete APIs) ----

def formatted(a):
    c = DATA["city"]
    return "%s %s, %s, %s %s, %s" % (a["number"], a["street_short"], c["locality"], c["state_short"], a["zip"],
                                     c["country"])


def geocode_result(a):
    c = DATA["city"]
    parts = [(a["number"], a["number"], "street_number"), (a["street"], a["street_short"], "route"),
             (c["locality"], c["locality"], "locality"), (c["county"], c["county"], "administrative_area_level_2"),
             (c["state"], c["state_short"], "administrative_area_level_1"), (a["zip"], a["zip"], "postal_code"),
             (c["country"], c["country_short"], "country")]
    return {"formatted_address": formatted(a),
            "address_components": [{"long_name": l, "short_name": s, "types": [t]} for l, s, t in parts],
            "geometry": {"location": {"lat": a["lat"], "lng": a["lng"]}}}


def geocode(q):
    if "latlng" in q:
        try:
            lat, lng = (float(v) for v in q["latlng"].split(","))
        except ValueError:
            return {"status": "INVALID_REQUEST", "results": []}
        scale = math.cos(math.radians(lat))
        hits = [min(DATA["addresses"], key=lambda a: (a["lat"] - lat) ** 2 + ((a["lng"] - lng) * scale) ** 2)]
    elif "address" in q:
        text = " ".join(q["address"].lower().split())
        hits = [a for a in DATA["addresses"] if text and (text in formatted(a).lower() or any(
            ("%s %s" % (a["number"], s)).lower() in text for s in (a["street"], a["street_short"])))][:1]
    else:
        return {"status": "INVALID_REQUEST", "results": []}
    return {"status": "OK" if hits else "ZERO_RESULTS", "results": [geocode_result(a) for a in hits]}


def autocomplete(q):
    text = q.get("input", "").strip().lower()
    hits = [formatted(a) for a in DATA["addresses"] if text and text in formatted(a).lower()]
    return {"status": "OK" if hits else "ZERO_RESULTS", "predictions": [{"description": d} for d in hits]}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json; charset=utf-8"):
        data = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self):
        url = urlsplit(self.path)
        return url.path.lower().rstrip("/"), {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}

    def do_GET(self):
        path, q = self.route()
        handler = {"/maps/api/geocode/json": geocode, "/maps/api/place/autocomplete/json": autocomplete,
                   "/_test/state": lambda q: STATE}.get(path)
        if handler is None:
            return self.send(404, {"error": "not found: " + path})
        with LOCK:
            self.send(200, handler(q))

    def do_POST(self):
        path, q = self.route()
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            text = raw.decode("utf-8")
        except UnicodeDecodeError:
            text = raw.decode("latin-1")
        method = path[len("/hwservices/cisservice.svc/"):] if path.startswith("/hwservices/cisservice.svc/") else ""
        with LOCK:
            if path == "/_test/reset":
                reset()
                return self.send(200, {"return_message": "reset"})
            if not isinstance(self.connection, ssl.SSLSocket):
                STATE["cleartext"].append(path)  # the web-services calls that came over plain http, not https
            if path == "/hwservices/wsuploadform.aspx":
                q.update((k, v[0]) for k, v in parse_qs(text, keep_blank_values=True).items())
                return self.send(200, upload(q), "text/plain; charset=utf-8")
            if method not in CIS:
                return self.send(404, {"error": "not found: " + path})
            try:
                body = json.loads(text or "{}")
            except ValueError:
                body = None
            if not isinstance(body, dict):
                return self.send(400, {"error": "the body must be a JSON object"})
            self.send(200, CIS[method](body))

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    reset()
    tls = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "services.example.crt"), os.path.join(HERE, "services.example.key"))
    tls.socket = context.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
    plain = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    plain.serve_forever()
