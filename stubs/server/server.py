#!/usr/bin/env python3
"""Back-end replacement: stands in for the racing-data service that service/Delegate.java calls.

A small HTTPS server (standard library only) that answers every URL Delegate builds, computing each
answer from a data set (stubs/data by default, or the folder given on the command line):

    python3 stubs/server/server.py [DATA_DIR] [--port 443] [--http-port 8080]

HTTPS on 127.0.0.1:443 (cert.pem/key.pem here, trusted by res/raw/keystore) serves all Delegate URLs
for any host name (localhost, www.racingdata.example); plain HTTP on 127.0.0.1:8080 serves the
international pages /Foreign/{Entries|Results}/<track>/<MMddyy>/<country> and the news images
/service/images/<name>; plain HTTP on 127.0.0.1:80 (--speed-port; skipped when taken) serves the
speed-test image /mobile/speedtest.jpg that util/VideoHelper times (host media-stream.example).
Dates in the data are day offsets from today. Tokens, stables, push preferences and device tokens
live in memory.
Missing required parameter -> 400, bad token -> 401, unknown single object -> 404, unknown list -> [].
TLS files (made once; valid 2020-01-01 to 2046-01-01, so a machine clock that is off does not matter):
  openssl req -new -key key.pem -subj /CN=localhost -out req.csr; then "openssl ca -selfsign -startdate
    20200101000000Z -enddate 20460101000000Z" with extensions CA:FALSE, serverAuth and
    subjectAltName=DNS:localhost,DNS:www.racingdata.example,IP:127.0.0.1 -> cert.pem
  keytool -importcert -noprompt -alias backend -file cert.pem -keystore src/main/res/raw/keystore \
    -storetype PKCS12 -storepass todaysracing   (keystore_v1 is a copy; one trusted-certificate entry, no key)

Shapes designed here (the readers of these are not in the first commit):
  #18 Video/Replay, #24 Yearbook/Video/Replay ->
      {"valid": bool, "message": str, "url": str, "provider": str, "bitrate": int}
      url/provider are "" when valid is false. #18 needs header Authentication (see below) of a user
      with a video subscription, unless yr=false and the race is a yearbook race. #24 is valid only
      for yearbook races. Unknown race or race without result -> 404.
  #22 Customer/Subscription -> {"valid": bool, "message": str, "username": str}
      valid = the Authentication user is `un` and has a video subscription.
  Authentication header (#18, #22): base64("username:token"), the token from the login (#5).
  #5 / #30 login -> {"valid": bool, "message": str, "token": str}; a locked user gets
      messages.locked from the data ("Maximum login attempts exceeded.").
  #36 push prefs -> {"COLUMNS": [...], "DATA": [[customerId, ee, fe, day, res]]}  (flags "Y"/"N")
  #39 event id -> {"COLUMNS": [...], "DATA": [[eventId, trackId, country, "MMMM, dd yyyy hh:mm:ss",
      dayEvening, raceNumber, "E"|"R", stakesId, trackName]]}; unknown id -> 404.
  #32 -> {"isStabled": bool}; #33/#34/#35/#37/#40 -> {"ok": true}; #38 -> 200 if a device is set, else 404.
  Results-list "video" object -> {"available": bool, "provider": str, "yearbook": bool}
  Products (#10) -> [{"name": str, "url": str (has a query string)}]
  Schedule meets (#25) -> {"beginYear","beginMonth","beginDay","endYear","endMonth","endDay"} (1-based months)
  News feed (#1) -> [{"id","title","defaultImgUrl"}]; items (#2) -> [{"title","timestamp","description",
      "imageUrl" (JSON [] when the item has no image),"link"}]
  #27 race-of-the-day text: "Race N at Track Name on Weekday, Month dd, yyyy" (text/plain).
"""
import base64, datetime as dt, hashlib, html, json, math, os, re, ssl, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, quote

HERE = os.path.dirname(os.path.abspath(__file__))
MONTHS = ["January", "February", "March", "April", "May", "June", "July", "August", "September",
          "October", "November", "December"]
DAYS = ["Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"]
SEX = {"C": "Colt", "F": "Filly", "G": "Gelding", "H": "Horse", "M": "Mare", "R": "Ridgling"}
COLOR = {"B": "Bay", "DK B/BR": "Dark Bay or Brown", "CH": "Chestnut", "GR/RO": "Gray or Roan", "BLK": "Black"}
TYPE_CODE = {"MAIDEN SPECIAL WEIGHT": "MSW", "CLAIMING": "CLM", "ALLOWANCE": "ALW", "STAKES": "STK",
             "MAIDEN CLAIMING": "MCL", "ALLOWANCE OPTIONAL CLAIMING": "AOC", "STARTER ALLOWANCE": "STR"}
SHARES = [0.6, 0.2, 0.1, 0.05, 0.03]

class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status

# ---------------------------------------------------------------- formatting helpers
def today():
    return dt.date.today()

def day_date(day):
    return today() + dt.timedelta(days=day)

def gmt(d, hhmm="00:00", minutes=0):
    """Local date + "HH:MM" -> "MMMM, dd yyyy HH:mm:ss" in UTC (the app parses it as GMT)."""
    h, m = map(int, hhmm.split(":"))
    local = dt.datetime(d.year, d.month, d.day, h, m) + dt.timedelta(minutes=minutes)
    u = local.astimezone(dt.timezone.utc)
    return "%s, %02d %d %02d:%02d:%02d" % (MONTHS[u.month - 1], u.day, u.year, u.hour, u.minute, u.second)

def gmt_now(minutes_ago=0):
    u = dt.datetime.now(dt.timezone.utc) - dt.timedelta(minutes=minutes_ago)
    return "%s, %02d %d %02d:%02d:%02d" % (MONTHS[u.month - 1], u.day, u.year, u.hour, u.minute, u.second)

def long_date(d, fmt="%(M)s, %(dd)s %(y)d 00:00:00"):
    return fmt % {"M": MONTHS[d.month - 1], "m3": MONTHS[d.month - 1][:3], "dd": "%02d" % d.day, "d": d.day, "y": d.year}

def ampm(hhmm):
    h, m = map(int, hhmm.split(":"))
    return "%d:%02d %s" % ((h - 1) % 12 + 1, m, "AM" if h < 12 else "PM")

def add_minutes(hhmm, minutes):
    h, m = map(int, hhmm.split(":"))
    t = h * 60 + m + minutes
    return "%02d:%02d" % (t // 60 % 24, t % 60)

def proper(s):
    return " ".join(w.capitalize() for w in s.split())

def parse_date(s, name="dt"):
    s = (s or "").strip()
    m = re.fullmatch(r"(\d{4})-(\d{1,2})-(\d{1,2})", s) or re.fullmatch(r"(\d{1,2})/(\d{1,2})/(\d{4})", s)
    if not m:
        raise HttpError(400, "bad or missing date parameter " + name)
    a, b, c = map(int, m.groups())
    try:
        return dt.date(a, b, c) if a > 31 else dt.date(c, a, b)
    except ValueError:
        raise HttpError(400, "bad date " + s)

def money(x):
    return math.floor(x * 100 + 1e-6) / 100.0

# ---------------------------------------------------------------- PDF / PNG writers
def pdf(title, lines):
    """A minimal valid PDF (Helvetica text, 56 lines per Letter page)."""
    def esc(s):
        s = s.encode("latin-1", "replace").decode("latin-1")
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    pages = [lines[i:i + 56] for i in range(0, max(len(lines), 1), 56)] or [[]]
    objs = ["<< /Type /Catalog /Pages 2 0 R >>", None, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"]
    kids = []
    for n, page in enumerate(pages):
        ops = ["BT", "/F1 14 Tf", "50 750 Td", "(%s) Tj" % esc(title if n == 0 else title + " (continued)"),
               "/F1 10 Tf", "0 -22 Td"]
        for ln in page:
            ops += ["(%s) Tj" % esc(ln), "0 -12.5 Td"]
        ops.append("ET")
        stream = "\n".join(ops).encode("latin-1")
        objs.append("<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream.decode("latin-1")))
        objs.append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> "
                    "/Contents %d 0 R >>" % len(objs))
        kids.append("%d 0 R" % len(objs))
    objs[1] = "<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), len(kids))
    out, offsets = bytearray(b"%PDF-1.4\n"), []
    for i, o in enumerate(objs):
        offsets.append(len(out))
        out += ("%d 0 obj\n%s\nendobj\n" % (i + 1, o)).encode("latin-1")
    xref = len(out)
    out += ("xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)).encode()
    out += "".join("%010d 00000 n \n" % o for o in offsets).encode()
    out += ("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)).encode()
    return bytes(out)

def png(seed, w=64, h=48):
    """A small solid-colour PNG whose colour comes from the name."""
    col = hashlib.md5(seed.encode()).digest()[:3]
    raw = b"".join(b"\x00" + col * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

# ---------------------------------------------------------------- the data set
class Data:
    def __init__(self, folder):
        raw = {}
        for name in sorted(os.listdir(folder)):
            if name.endswith(".json"):
                with open(os.path.join(folder, name), encoding="utf-8") as f:
                    raw.update({k: v for k, v in json.load(f).items() if k != "_about"})
        self.tracks = {t["identity"].upper(): t for t in raw.get("tracks", [])}
        self.cards = raw.get("cards", [])
        self.workouts = raw.get("workouts", [])
        self.horses = {int(k): v for k, v in raw.get("horses", {}).items()}
        self.sires = {int(k): v for k, v in raw.get("sires", {}).items()}
        self.people = {kind: {int(k): v for k, v in raw.get(kind, {}).items()} for kind in ("jockeys", "trainers", "owners")}
        self.users = raw.get("users", [])
        self.site = raw
        self.messages = raw.get("messages", {})

    # ---- lookups
    def track(self, tk, cy=None):
        t = self.tracks.get((tk or "").strip().upper())
        if t and (cy is None or t["country"].upper() == (cy or "").strip().upper()):
            return t
        return None

    def cards_on(self, d, foreign=False):
        off = (d - today()).days
        return [c for c in self.cards if c["day"] == off and self.track(c["track"])
                and bool(self.track(c["track"]).get("foreign")) == foreign]

    def cards_of(self, tk, cy, d, foreign=False):
        t = self.track(tk, cy)
        return [c for c in self.cards_on(d, foreign) if t and c["track"].upper() == t["identity"].upper()]

    def races_of(self, tk, cy, d):
        out = [(c, r) for c in self.cards_of(tk, cy, d) for r in c["races"]]
        return sorted(out, key=lambda cr: self.post(*cr))

    def find_race(self, tk, cy, d, de, rn):
        for c, r in self.races_of(tk, cy, d):
            if str(r["number"]) == str(rn).strip() and (not de or c.get("dayEvening", "D").upper() == de.strip().upper()):
                return c, r
        return None

    def post(self, card, race):
        return race.get("post") or add_minutes(card.get("firstPost", "13:00"), 30 * (race["number"] - 1))

    @staticmethod
    def is_result(race):
        return any(len(s) > 7 and s[7] for s in race.get("starters", [])) or bool(race.get("placings"))

    def program_number(self, card, rn, ref):
        for r in card["races"]:
            if r["number"] == rn:
                for s in r.get("starters", []):
                    if s[1] == ref:
                        return s[0]
        return ""

    def all_runs(self, ref):
        """Every (date, card, race, starter) the horse appears in, oldest first."""
        runs = []
        for c in self.cards:
            for r in c["races"]:
                for s in r.get("starters", []):
                    if s[1] == ref:
                        runs.append((day_date(c["day"]), self.post(c, r), c, r, s))
        return sorted(runs, key=lambda x: (x[0], x[1]))

    # ---- users and tokens
    def user(self, name):
        name = (name or "").strip().lower()
        return next((u for u in self.users if u["username"].lower() == name), None)

    def token(self, kind, user):
        secret = self.site.get("tokenSecret", "stub")
        return hashlib.sha256(("%s|%s|%s" % (secret, kind, user["username"].lower())).encode()).hexdigest()[:32]

    def user_by_token(self, kind, token):
        token = (token or "").strip()
        flag = "subscriber" if kind == "sub" else "virtualStable"
        return next((u for u in self.users if token and u.get(flag) and self.token(kind, u) == token), None)

# ---------------------------------------------------------------- JSON builders
class Views:
    def __init__(self, data):
        self.d = data
        self.lock = threading.Lock()
        self.stables = {u["username"].lower(): {(s[0], s[1].upper()) for s in u.get("stable", [])} for u in data.users}
        self.push = {u["username"].lower(): list(u.get("push", "YYYY")) for u in data.users}
        self.devices = {}          # fcm token -> username ("" when set without a virtual-stable login)

    def track(self, t):
        out = {"identity": t["identity"], "country": t["country"], "name": t["name"], "city": t.get("city", ""),
               "countryName": t.get("countryName", t["country"])}
        if t.get("state"):
            out["state"] = t["state"]
        return out

    def weather(self, t):
        w = dict(t.get("weather") or {})
        if not w:
            return None
        ago = w.pop("observedMinutesAgo", 30)
        w.setdefault("currentIcon", "unknown")
        for k in ("currentWindDir", "currentSky", "forecastSky"):
            w.setdefault(k, "")
        return dict(trackId=t["identity"], country=t["country"], locationCode=t.get("locationCode", ""),
                    lastUpdated=gmt_now(ago), **w)

    def person(self, kind, pid):
        first, middle, last = self.d.people[kind].get(pid, ["", "", "Unknown"])
        return {"identity": pid, "type": kind[0].upper(), "firstName": first, "middleName": middle, "lastName": last}

    def horse_lite(self, ref):
        h = self.d.horses.get(ref, {"name": "UNKNOWN", "sex": "", "age": 3, "foaled": "01-01"})
        out = {"registry": h.get("registry", "T"), "name": h["name"], "sex": h["sex"], "referenceNumber": ref,
               "foalingDate": self.foaling(h)}
        if h.get("keenelandGrad"):
            out["keenelandGrad"] = True
        return out

    def foaling(self, h):
        m, d = map(int, h.get("foaled", "01-01").split("-"))
        return long_date(dt.date(today().year - h.get("age", 3), m, d))

    def pedigree(self, ref):
        h = self.d.horses.get(ref, {})
        sire, dam, ds = self.d.sires.get(h.get("sire"), ""), (h.get("dam") or [0, ""])[1], self.d.sires.get(h.get("damSire"), "")
        return {"sireName": sire, "damName": dam, "grandSireName": ds,
                "sireHorseName": sire, "damHorseName": dam, "sireOfDamHorseName": ds}

    @staticmethod
    def starter_fields(s):
        s = list(s) + [""] * (9 - len(s))
        return s[0], s[1], s[2], s[3], s[4], s[5], s[6] or "", s[7], s[8]

    def race_common(self, card, race, kind, final):
        t = self.d.tracks[card["track"].upper()]
        d = day_date(card["day"])
        out = {"track": self.track(t), "date": {"year": d.year, "month": d.month, "day": d.day},
               "number": race["number"], "dayEvening": card.get("dayEvening", "D"), "name": race.get("name", ""),
               "purse": race.get("purse", 0), "type": race.get("type", ""), "distance": race.get("distance", ""),
               "surface": race.get("surface", "DIRT"), "stakesId": race.get("stakesId", ""),
               "stakesIndicator": race.get("stakesIndicator", "N"), "grade": race.get("grade", 0),
               "post": gmt(d, self.d.post(card, race)), "minclaim": race.get("minclaim", 0),
               "maxclaim": race.get("maxclaim", 0), "raceDescription": race.get("description", ""),
               "purseEnhancements": race.get("enhancements", ""), "temporaryRailDistance": race.get("rail", 0),
               "distanceWebDescription": race.get("distanceWeb", race.get("distance", ""))}
        if race.get("wagers"):
            out["wagers"] = race["wagers"]
        if kind == "result":
            out["yearbook"] = bool(race.get("yearbook"))
            if not final:
                out["video"] = {"available": race.get("video", True), "provider": self.d.site.get("videoProvider", ""),
                                "yearbook": bool(race.get("yearbook"))}
        return out

    def starter(self, race, s, index, kind):
        pn, ref, ml, j, tr, ow, flag, fin, odds = self.starter_fields(s)
        out = {"horse": self.horse_lite(ref), "jockey": self.person("jockeys", j), "trainer": self.person("trainers", tr),
               "owner": self.person("owners", ow), "programNumber": pn,
               "postPosition": 99 if (flag == "Y" and not pn) else index + 1, "scratchIndicator": flag,
               "morningLineOdds": ml, **self.pedigree(ref)}
        if kind == "result":
            o = float(odds or 0)
            win = money(2 + 2 * o) if fin == 1 else 0
            place = max(2.1, money(2 + 2 * o * (0.4 if fin == 1 else 0.45))) if fin in (1, 2) else 0
            show = max(2.1, money(2 + 2 * o * (0.2 if fin == 1 else 0.25 if fin == 2 else 0.3))) if fin in (1, 2, 3) else 0
            out.update(odds=odds, mutuelPosition=int(fin), winPayoff=win, placePayoff=place, showPayoff=show)
        return out

    def finishers(self, race):
        runners = [self.starter_fields(s) for s in race.get("starters", [])]
        return sorted([s for s in runners if s[7] and s[6] != "Y"], key=lambda s: s[7])

    def exotics(self, card, race):
        fin = self.finishers(race)
        odds = [float(s[8] or 0) + 1 for s in fin]
        nums = [s[0] for s in fin]
        out = []
        def add(name, k, base, factor, rights=0, numbers=None, prices=None):
            prices = prices or odds[:k]
            if len(prices) >= k:
                out.append({"name": name, "winningNumbers": "-".join(numbers or nums[:k]), "numberOfRights": rights,
                            "wagerAmount": base, "payoffAmount": max(money(base * 1.1), money(base * math.prod(prices) * factor))})
        add("Exacta", 2, 1.0, 0.8)
        add("Trifecta", 3, 0.5, 0.7)
        add("Superfecta", 4, 0.1, 0.6)
        earlier = [r for r in card["races"] if r["number"] < race["number"] and self.d.is_result(r)]
        earlier = sorted(earlier, key=lambda r: r["number"])
        winners = [self.finishers(r)[0] for r in earlier if self.finishers(r)]
        if winners and earlier[-1]["number"] == race["number"] - 1 and fin:
            add("Daily Double", 1, 1.0, 0.85, 0, [winners[-1][0], nums[0]], [float(winners[-1][8] or 0) + 1, odds[0]])
        if len(winners) >= 2 and race["number"] >= 3 and fin:
            add("Pick 3", 1, 0.5, 0.75, 3, [w[0] for w in winners[-2:]] + [nums[0]],
                [float(w[8] or 0) + 1 for w in winners[-2:]] + [odds[0]])
        return out

    def race_list(self, tk, cy, d, kind):
        return [self.race_common(c, r, kind, False) for c, r in self.d.races_of(tk, cy, d)
                if kind == "entry" or self.d.is_result(r)]

    def race_detail(self, card, race, kind):
        out = self.race_common(card, race, kind, True)
        starters = race.get("starters", [])
        if kind == "entry":
            out["final"] = bool(card.get("final", card["day"] <= 1))
            out["starters"] = [self.starter(race, s, i, kind) for i, s in enumerate(starters)]
            desc = race.get("description", "")
            age = "3U" if "THREE YEAR OLDS AND UPWARD" in desc else "4U" if "FOUR YEAR OLDS AND UPWARD" in desc else ""
            out["header"] = {"distance": race.get("distance", ""), "temporaryRail": "%d Feet" % race["rail"] if race.get("rail") else "",
                             "grade": ["", "I", "II", "III"][race.get("grade", 0)] if race.get("grade", 0) in (1, 2, 3) else "",
                             "wagers": race.get("wagers", ""), "raceDescription1": desc, "raceDescription2": race.get("enhancements", ""),
                             "postTime": ampm(self.d.post(card, race)), "claim": "$%s" % format(race["maxclaim"], ",") if race.get("maxclaim") else "",
                             "purse": race.get("purse", 0), "surface": race.get("surface", ""), "raceName": race.get("name", ""),
                             "raceType": race.get("type", ""), "purseEnhancements": race.get("enhancements", ""), "ageRestriction": age}
        else:
            order = sorted(range(len(starters)), key=lambda i: (self.starter_fields(starters[i])[7] or 99))
            out["starters"] = [self.starter(race, starters[i], i, kind) for i in order
                               if self.starter_fields(starters[i])[7] and self.starter_fields(starters[i])[6] != "Y"]
            out["scratches"] = [{"horse": self.horse_lite(ref), "scratchReason": why} for ref, why in race.get("scratches", [])]
            out["scratches"] += [{"horse": self.horse_lite(s[1]), "scratchReason": "Scratched"}
                                 for s in map(self.starter_fields, starters) if s[6] == "Y"]
            out["exoticPayoffs"] = self.exotics(card, race)
            out["final"] = True
        return out

    # ---- horses
    def horse_detail(self, ref, registry):
        h = self.d.horses.get(ref)
        if not h or h.get("registry", "T").upper() != (registry or "").strip().upper():
            return {"horse": None}
        ped = self.pedigree(ref)
        dam = h.get("dam") or [0, ""]
        horse = {"name": h["name"], "areaId": h.get("area", ""), "sex": h["sex"], "foalingDate": self.foaling(h),
                 "color": h.get("color", ""), "isDomesticFoaled": h.get("domestic", True),
                 "breederLine1": h.get("breeder", ""), "breederLine2": h.get("breeder2", ""),
                 "sexDescription": SEX.get(h["sex"], h["sex"]), "colorDescription": COLOR.get(h.get("color"), h.get("color", "")),
                 "sireRefNo": h.get("sire", 0), "sireRegistry": "T", "sire": ped["sireName"],
                 "damRefNo": dam[0], "damRegistry": "T", "dam": dam[1],
                 "damSireRefNo": h.get("damSire", 0), "damSireRegistry": "T", "damSire": ped["sireOfDamHorseName"]}
        years = {today().year + y[0]: list(y[1:]) for y in h.get("records", [])}
        runs = self.d.all_runs(ref)
        ran = [x for x in runs if x[4][7:8] and x[4][7] and x[0] <= today()]
        for d, _, c, r, s in ran:
            rec = years.setdefault(d.year, [0, 0, 0, 0, 0])
            fin = int(s[7])
            rec[0] += 1
            if fin <= 3:
                rec[fin] += 1
            rec[4] += int(r.get("purse", 0) * (SHARES[fin - 1] if fin <= len(SHARES) else 0))
        last = (ran or runs)[-1:] or []
        result = []
        for d, _, c, r, s in last:
            pn, _, _, j, tr, ow = s[:6]
            jj, tt, oo = self.person("jockeys", j), self.person("trainers", tr), self.person("owners", ow)
            result.append({"jockeyId": j, "jockeyType": "J", "jockeyFirst": jj["firstName"], "jockeyMiddle": jj["middleName"], "jockeyLast": jj["lastName"],
                           "trainerId": tr, "trainerType": "T", "trainerFirst": tt["firstName"], "trainerMiddle": tt["middleName"], "trainerLast": tt["lastName"],
                           "ownerId": ow, "ownerType": "O", "ownerFirst": oo["firstName"], "ownerMiddle": oo["middleName"], "ownerLast": oo["lastName"],
                           "trackId": c["track"], "raceDate": long_date(d), "raceNumber": r["number"]})
        yearly = [{"racingYear": y, "starts": v[0], "firsts": v[1], "seconds": v[2], "thirds": v[3], "earningsUsa": v[4]}
                  for y, v in sorted(years.items(), reverse=True)]
        summary = {k: sum(y[k] for y in yearly) for k in ("starts", "firsts", "seconds", "thirds", "earningsUsa")}
        return {"horse": horse, "result": result, "summary": summary, "yearlySummary": yearly}

    # ---- workouts
    def workout_sets(self, d, tk=None, cy=None):
        off = (d - today()).days
        t = self.d.track(tk, cy) if tk is not None else None
        return [w for w in self.d.workouts if w["day"] == off and self.d.track(w["track"])
                and (tk is None or (t and w["track"].upper() == t["identity"].upper()))]

    def workout_horse(self, d, track, w):
        ref, timing, kind, gate, dog, rank = (list(w) + [""] * 6)[:6]
        h = self.d.horses.get(ref, {"name": "UNKNOWN", "sex": "", "age": 3})
        runs = self.d.all_runs(ref)
        before = [x for x in runs if x[0] < d and x[4][7:8] and x[4][7]]
        after = [x for x in runs if x[0] >= d and not (x[4][7:8] and x[4][7])]
        ped = self.pedigree(ref)
        out = {"horseName": h["name"], "horseAge": d.year - (today().year - h.get("age", 3)), "horseSex": h.get("sex", ""),
               "typeOfWorkout": kind, "timing": timing, "rankingDisplay": rank, "referenceNumber": ref, "registry": h.get("registry", "T"),
               "sireHorseName": ped["sireHorseName"], "damHorseName": ped["damHorseName"], "damOfSireHorseName": ped["sireOfDamHorseName"],
               "dogIndicator": dog, "gateIndicator": gate, "lastTrainerName": "", "lastRaceDate": "", "lastTrackId": "",
               "lastRaceType": "", "lastFinish": 0, "nextTrainerName": "", "nextRaceDate": "", "trackId": track}
        if before:
            rd, _, c, r, s = before[-1]
            out.update(lastTrainerName=self.name_of("trainers", s[4]), lastRaceDate=long_date(rd, "%(m3)s, %(dd)s %(y)d 00:00:00"),
                       lastTrackId=c["track"], lastRaceType=TYPE_CODE.get(r.get("type"), r.get("type", "")), lastFinish=int(s[7]))
        if after:
            rd, _, c, r, s = after[0]
            out.update(nextTrainerName=self.name_of("trainers", s[4]), nextRaceDate=long_date(rd, "%(m3)s, %(dd)s %(y)d 00:00:00"))
        return out

    def name_of(self, kind, pid):
        p = self.person(kind, pid)
        return " ".join(x for x in (p["firstName"], p["lastName"]) if x)

    # ---- late changes
    def change(self, card, ch, i):
        ref = ch.get("ref")
        h = self.d.horses.get(ref) if ref else None
        cat = ch["category"]
        return {"reference_number": str(ref) if ref else "", "registry": (h or {}).get("registry", "T") if h else "",
                "raceNumber": ch["race"], "sortValue": i + 1, "oldValue": ch.get("old", ""), "newValue": ch.get("new", ""),
                "user": ch.get("user", "Racing Office"), "category": cat,
                "programNumber": self.d.program_number(card, ch["race"], ref) if ref else "",
                "descriptionShort": ch.get("short", ""), "descriptionLong": ch.get("long", ch.get("short", "")),
                "date": gmt(day_date(card["day"]), ch.get("at", "08:00")), "horseName": h["name"] if h else "",
                "registrationNumber": "%02d%06d" % ((today().year - h.get("age", 3)) % 100, ref) if h else "",
                "type": ch.get("type", "")}

    def changes_summary(self, t, cards):
        changes = [ch for c in cards for ch in c.get("changes", [])]
        no_changes = next((c["noChangesAt"] for c in cards if c.get("noChangesAt")), "")
        d = day_date(cards[0]["day"])
        last = max([ch.get("at", "08:00") for ch in changes] or [no_changes or ""])
        part = t.get("lateChanges", "Y")
        return {"lastUpdate": gmt(d, last) if last else "", "lateChangeParticipation": part,
                "noLateChangesReported": gmt(d, no_changes) if no_changes and not changes else "",
                "changeStatus": "Y" if changes else "N", "noChanges": "Y" if no_changes and not changes else "N",
                "update": "%d late change%s" % (len(changes), "" if len(changes) == 1 else "s") if changes
                else "No late changes reported" if no_changes else
                "Late changes not reported by this track" if part == "N" else "Late changes not yet available"}

    def changes_tracks(self, d):
        out, seen = [], []
        for c in self.d.cards_on(d):
            t = self.d.tracks[c["track"].upper()]
            if t["identity"] in seen or not t.get("weather"):
                continue
            seen.append(t["identity"])
            cards = [x for x in self.d.cards_on(d) if x["track"].upper() == t["identity"].upper()]
            out.append(dict(identity=t["identity"], country=t["country"], name=t["name"],
                            weather=self.weather(t), **self.changes_summary(t, cards)))
        return sorted(out, key=lambda x: x["name"])

    def changes_card(self, tk, cy, d):
        t = self.d.track(tk, cy)
        cards = self.d.cards_of(tk, cy, d)
        if not t or not cards or not t.get("weather"):
            raise HttpError(404, "no late changes card for that track and date")
        races = {}
        for c in cards:
            for i, ch in enumerate(c.get("changes", [])):
                races.setdefault((ch["race"], c.get("dayEvening", "D")), []).append(self.change(c, ch, i))
        cond = t.get("condition", {})
        return {"track": {"identity": t["identity"], "country": t["country"], "name": t["name"],
                          "condition": {k: cond.get(k, "") for k in ("dirt", "allWeather", "turf")}},
                "lastUpdate": self.changes_summary(t, cards)["lastUpdate"], "weather": self.weather(t),
                "races": [{"number": n, "dayEvening": de, "changes": chs} for (n, de), chs in sorted(races.items())]}

    # ---- race of the day
    def race_of_the_day(self):
        races = [(c, r) for c in self.d.cards_on(today()) for r in c["races"]]
        if not races:
            raise HttpError(404, "no races today")
        return next(((c, r) for c, r in races if r.get("raceOfTheDay")), max(races, key=lambda cr: cr[1].get("purse", 0)))

# ---------------------------------------------------------------- HTTP handler
class Handler(BaseHTTPRequestHandler):
    server_version = "RacingDataStub/1.0"
    routes = {}

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.server.name, re.sub(r"\b(pw|t|tid)=[^&\s\"]*", r"\1=***", fmt % args)))

    def do_GET(self):
        self.dispatch()

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        if n:
            self.rfile.read(n)
        self.dispatch()

    def dispatch(self):
        parts = urlsplit(self.path)
        self.q = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        path = re.sub("/+", "/", parts.path).rstrip("/").lower()
        try:
            if self.server.plain and not path.startswith(("/foreign/", "/service/images/", "/mobile/")):
                raise HttpError(404, "only the international pages and news images are served over plain HTTP")
            fn = self.routes.get(path)
            if fn is None:
                m = next(((p, f) for p, f in self.routes.items() if p.endswith("*") and path.startswith(p[:-1])), None)
                if m is None:
                    raise HttpError(404, "no such resource " + parts.path)
                fn = m[1]
            with self.server.views.lock:
                status, ctype, body = fn(self, self.server.views, parts.path)
        except HttpError as e:
            status, ctype, body = e.status, "application/json;charset=UTF-8", json.dumps({"error": str(e)})
        except Exception as e:  # a bug here must not kill the server
            import traceback
            traceback.print_exc()
            status, ctype, body = 500, "application/json;charset=UTF-8", json.dumps({"error": repr(e)})
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    # ---- parameter helpers
    def arg(self, name, required=True):
        v = self.q.get(name)
        if required and (v is None or v.strip() == ""):
            raise HttpError(400, "missing parameter " + name)
        return (v or "").strip()

    def int_arg(self, name):
        try:
            return int(self.arg(name))
        except ValueError:
            raise HttpError(400, "parameter %s must be an integer" % name)

    def base(self):
        return "https://" + (self.headers.get("Host") or "localhost")

    def image_base(self):
        """News images go over plain HTTP: the app's image loader uses the JVM's default trust store."""
        return "http://%s:%d/service/images/" % ((self.headers.get("Host") or "localhost").split(":")[0], self.server.views.http_port)

    def vs_user(self):
        u = self.server.views.d.user_by_token("vs", self.headers.get("virtual-stable-authentication"))
        if not u:
            raise HttpError(401, "invalid virtual-stable token")
        return u

    def auth_user(self):
        """User named by the Authentication header: base64 of "username:login token"."""
        d = self.server.views.d
        v = (self.headers.get("Authentication") or "").strip()
        try:
            text = base64.b64decode(v + "=" * (-len(v) % 4), validate=True).decode("utf-8")
        except Exception:
            return None
        name, _, secret = text.partition(":")
        u = d.user(name)
        if u and not u.get("locked") and secret == d.token("sub", u):
            return u
        return None

def route(*paths):
    def reg(fn):
        for p in paths:
            Handler.routes[p.lower()] = fn
        return fn
    return reg

JSON = "application/json;charset=UTF-8"

def ok(obj):
    return 200, JSON, json.dumps(obj)

P = "/Data.cfm/TodaysRacing/"

# ---- track and race lists
@route(P + "Entries/Tracks", P + "Results/Tracks", P + "Foreign/Entries/Tracks", P + "Foreign/Results/Tracks")
def track_lists(h, v, path):
    d = parse_date(h.arg("dt"))
    foreign = "/foreign/" in path.lower()
    results = "/results/" in path.lower()
    out = {}
    for c in v.d.cards_on(d, foreign):
        if not results or any(v.d.is_result(r) for r in c["races"]):
            t = v.d.tracks[c["track"].upper()]
            out[t["identity"]] = v.track(t)
    return ok(sorted(out.values(), key=lambda t: t["name"]))

@route(P + "Entries/Races")
def entries_races(h, v, path):
    return ok(v.race_list(h.arg("tk"), h.arg("cy"), parse_date(h.arg("dt")), "entry"))

@route(P + "Results/Races/Video")
def results_races(h, v, path):
    return ok(v.race_list(h.arg("tk"), h.arg("cy"), parse_date(h.arg("dt")), "result"))

def race_arg(h, v, date_name="dt", result=False):
    found = v.d.find_race(h.arg("tk"), h.arg("cy"), parse_date(h.arg(date_name), date_name), h.arg("de", False), h.int_arg("rn"))
    if not found or (result and not v.d.is_result(found[1])):
        raise HttpError(404, "no such race" + (" result" if result else ""))
    return found

@route(P + "Entries/Race")
def entries_race(h, v, path):
    return ok(v.race_detail(*race_arg(h, v), "entry"))

@route(P + "Results/Race")
def results_race(h, v, path):
    return ok(v.race_detail(*race_arg(h, v, result=True), "result"))

@route(P + "Entries/Products")
def products(h, v, path):
    tk, cy, d = h.arg("tk"), h.arg("cy"), parse_date(h.arg("dt"))
    if not v.d.cards_of(tk, cy, d):
        return ok([])
    t = v.d.track(tk, cy)
    return ok([{"name": p["name"], "url": "%s/Products/Buy?code=%s&tk=%s&cy=%s&dt=%s" % (h.base(), p["code"], t["identity"], t["country"], d.isoformat())}
               for p in v.d.site.get("products", []) if t["identity"] in p.get("tracks", [])])

@route("/Products/Buy")
def product_page(h, v, path):
    return 200, "text/html;charset=UTF-8", "<html><body><h1>Product %s</h1><p>%s %s</p></body></html>" % tuple(
        html.escape(h.arg(k, False)) for k in ("code", "tk", "dt"))

# ---- PDFs
def chart_lines(v, card, race):
    t = v.d.tracks[card["track"].upper()]
    det = v.race_detail(card, race, "result")
    lines = ["%s - %s - Race %d" % (proper(t["name"]), long_date(day_date(card["day"]), "%(M)s %(d)d, %(y)d"), race["number"]),
             "%s  %s  %s  Purse $%s" % (race.get("name") or proper(race.get("type", "")), race.get("distance", ""), race.get("surface", ""), format(race.get("purse", 0), ",")),
             race.get("description", ""), "", "Fin  Pgm  Horse                   Jockey              Odds    Win     Place   Show"]
    for s in det["starters"]:
        j = s["jockey"]
        lines.append("%-4s %-4s %-23s %-19s %-7s %-7s %-7s %s" % (s["mutuelPosition"], s["programNumber"], s["horse"]["name"], j["lastName"] + ", " + j["firstName"],
                     s["odds"], s["winPayoff"] or "", s["placePayoff"] or "", s["showPayoff"] or ""))
    lines += ["", "Wagers:"] + ["  $%.2f %s (%s) paid $%.2f%s" % (e["wagerAmount"], e["name"], e["winningNumbers"], e["payoffAmount"],
                                 " (%d correct)" % e["numberOfRights"] if e["numberOfRights"] else "") for e in det["exoticPayoffs"]]
    if det["scratches"]:
        lines += ["", "Scratched: " + ", ".join("%s (%s)" % (s["horse"]["name"], s["scratchReason"]) for s in det["scratches"])]
    return "Results Chart", lines

@route(P + "Results/Chart")
def results_chart(h, v, path):
    title, lines = chart_lines(v, *race_arg(h, v, result=True))
    return 200, "application/pdf", pdf(title, lines)

@route("/content/rotd/fullpp.pdf")
def rod_pps(h, v, path):
    card, race = v.race_of_the_day()
    det = v.race_detail(card, race, "entry")
    t = v.d.tracks[card["track"].upper()]
    lines = ["%s - Race %d - Post %s" % (proper(t["name"]), race["number"], det["header"]["postTime"]),
             "%s  %s  %s  Purse $%s" % (race.get("name") or proper(race.get("type", "")), race.get("distance", ""), race.get("surface", ""), format(race.get("purse", 0), ",")), ""]
    for s in det["starters"]:
        rec = v.horse_detail(s["horse"]["referenceNumber"], s["horse"]["registry"])["summary"]
        lines += ["%s  %s  (%s)  ML %s" % (s["programNumber"] or "-", s["horse"]["name"], s["scratchIndicator"] == "Y" and "SCRATCHED" or "PP %d" % s["postPosition"], s["morningLineOdds"]),
                  "     %s - %s, by %s" % (s["sireName"], s["damName"], s["grandSireName"]),
                  "     Jockey %s %s  Trainer %s %s" % (s["jockey"]["firstName"], s["jockey"]["lastName"], s["trainer"]["firstName"], s["trainer"]["lastName"]),
                  "     Lifetime %d: %d-%d-%d  $%s" % (rec["starts"], rec["firsts"], rec["seconds"], rec["thirds"], format(rec["earningsUsa"], ","))]
    return 200, "application/pdf", pdf("Race of the Day - Past Performances", lines)

# ---- mobile-site pages: bet calculator (menu, or a race's with tk/cy/dt/rn) and virtual stable
@route("/BetCalculator")
def bet_calculator(h, v, path):
    race = ""
    if h.arg("rn", False):
        card, r = race_arg(h, v)
        race = "<h2>%s race %d</h2><p>%s</p>" % (html.escape(proper(v.d.tracks[card["track"].upper()]["name"])), r["number"], ", ".join(
            "#%s %s" % (html.escape(s["programNumber"]), html.escape(s["horse"]["name"])) for s in v.race_detail(card, r, "entry")["starters"]))
    return 200, "text/html;charset=UTF-8", ("<html><body><h1>Bet Calculator</h1>%s<select id=k><option value=1>Win</option>"
        "<option value=2>Exacta box</option><option value=3>Trifecta box</option></select> horses <input id=n value=3> $<input id=b value=2>"
        "<button onclick=\"var g=function(i){return document.getElementById(i)},k=+g('k').value,c=1;"
        "for(var i=0;i<k;i++)c*=g('n').value-i;g('t').innerHTML='$'+c*g('b').value\">Cost</button><p id=t></p></body></html>") % race

@route("/VirtualStable")
def virtual_stable_page(h, v, path):
    u = v.d.user(h.arg("un", False))
    if not (u and u.get("virtualStable") and not u.get("locked") and h.arg("pw", False) == u.get("password")):
        body = "<form><input name=un> <input name=pw type=password> <button>Sign in</button></form>"
    else:
        body = "<ul>%s</ul>" % "".join("<li>%s</li>" % html.escape(v.d.horses[ref]["name"]) for ref, reg in sorted(v.stables[u["username"].lower()]) if ref in v.d.horses)
    return 200, "text/html;charset=UTF-8", "<html><body><h1>Virtual Stable</h1>%s</body></html>" % body

# ---- mobile-site race pages: Entries Plus (the app's web view; horse names link to HorseDetails),
# its premium page and the PPs page (both in the browser)
@route("/EntriesPlus", "/EntriesPlus/Premium", "/PPs")
def race_pages(h, v, path):
    pps = path.lower().endswith("/pps")
    races = v.d.races_of(h.arg("tk"), h.arg("cy"), parse_date(h.arg("from"), "from")) if pps else [race_arg(h, v)]
    if not races:
        raise HttpError(404, "no races for that track and date")
    t = v.d.tracks[races[0][0]["track"].upper()]
    body = "".join("<h2>Race %d</h2><ul>%s</ul>" % (r["number"], "".join(
        '<li><a href="/EntriesPlus/HorseDetails?refNo=%d&amp;registry=%s">%s</a> (%s)</li>' % (s["horse"]["referenceNumber"],
        s["horse"]["registry"], html.escape(s["horse"]["name"]), s["morningLineOdds"]) for s in v.race_detail(c, r, "entry")["starters"]))
        for c, r in races)
    title = "%s %s" % ("Past Performances" if pps else "Entries Plus " + (h.arg("el", False) or "Premium"), proper(t["name"]))
    return 200, "text/html;charset=UTF-8", "<html><body><h1>%s</h1>%s</body></html>" % (html.escape(title), body)

@route("/mobile/speedtest.jpg")
def speed_test(h, v, path):
    return 200, "image/jpeg", bytes(59917)

# ---- race of the day texts
@route("/trackmaster/tca_rod_date_trk.htm")
def rod_text(h, v, path):
    card, race = v.race_of_the_day()
    d = day_date(card["day"])
    return 200, "text/plain;charset=UTF-8", "Race %d at %s on %s, %s %02d, %d" % (
        race["number"], proper(v.d.tracks[card["track"].upper()]["name"]), DAYS[d.weekday()], MONTHS[d.month - 1], d.day, d.year)

@route("/trackmaster/tca_rod_content.htm")
def rod_content(h, v, path):
    card, race = v.race_of_the_day()
    starters = [s for s in v.race_detail(card, race, "entry")["starters"] if s["scratchIndicator"] != "Y"]
    val = lambda s: (lambda a, b: int(a) / int(b))(*s["morningLineOdds"].split("-")) if "-" in s["morningLineOdds"] else 99
    picks = sorted(starters, key=val)[:3]
    items = "".join("<li>#%s %s (%s)</li>" % (html.escape(s["programNumber"]), html.escape(s["horse"]["name"]), s["morningLineOdds"]) for s in picks)
    return 200, "text/html;charset=UTF-8", "<html><body><h2>Race of the Day selections: %s race %d</h2><ol>%s</ol></body></html>" % (
        html.escape(proper(v.d.tracks[card["track"].upper()]["name"])), race["number"], items)

# ---- video
def replay(h, v, card, race, allowed, message, cs=None):
    if not allowed:
        return ok({"valid": False, "message": message, "url": "", "provider": "", "bitrate": 0})
    rate = 1200 if cs is None or cs >= 800 else 400
    d = day_date(card["day"])
    url = "%s/Video/Stream/%s_%s_%s%d_%d.mp4" % (h.base(), card["track"].upper(), d.strftime("%Y%m%d"), card.get("dayEvening", "D"), race["number"], rate)
    return ok({"valid": True, "message": "", "url": url, "provider": v.d.site.get("videoProvider", ""), "bitrate": rate})

@route(P + "Video/Replay")
def results_video(h, v, path):
    card, race = race_arg(h, v, result=True)
    try:
        cs = float(h.arg("cs", False) or 0)
    except ValueError:
        raise HttpError(400, "cs must be a number")
    u, msgs = h.auth_user(), v.d.messages
    if h.arg("yr", False).lower() == "false" and race.get("yearbook"):
        return replay(h, v, card, race, True, "", cs)
    return replay(h, v, card, race, bool(u and u.get("video")), msgs.get("noVideo", "") if u else msgs.get("notAuthenticated", ""), cs)

@route("/Data.cfm/Yearbook/Video/Replay")
def yearbook_video(h, v, path):
    card, race = race_arg(h, v, "rd", result=True)
    return replay(h, v, card, race, bool(race.get("yearbook")), v.d.messages.get("notYearbook", ""))

@route(P + "Customer/Subscription")
def video_subscription(h, v, path):
    un = h.arg("un")
    race_arg(h, v, "rd")
    u, msgs = h.auth_user(), v.d.messages
    valid = bool(u and u["username"].lower() == un.lower() and u.get("video"))
    msg = "" if valid else msgs.get("noVideo", "") if u and u["username"].lower() == un.lower() else msgs.get("notAuthenticated", "")
    return ok({"valid": valid, "message": msg, "username": un})

@route("/Video/Stream/*")
def video_stream(h, v, path):
    # Placeholder bytes (an ISO-BMFF "ftyp" box only): enough for a client to see a video/mp4 answer.
    return 200, "video/mp4", struct.pack(">I4s4sI4s4s", 24, b"ftyp", b"isom", 512, b"isom", b"mp41")

# ---- logins
def login(h, v, kind):
    un, pw = h.arg("un"), h.arg("pw")
    u, msgs = v.d.user(un), v.d.messages
    flag = "subscriber" if kind == "sub" else "virtualStable"
    if u and u.get(flag) and u.get("locked"):
        return ok({"valid": False, "message": msgs.get("locked", "Account locked."), "token": ""})
    if not u or not u.get(flag) or u.get("password") != pw:
        return ok({"valid": False, "message": msgs.get("invalid", "Invalid username or password."), "token": ""})
    return ok({"valid": True, "message": "", "token": v.d.token(kind, u)})

@route(P + "Customer/Authenticate")
def sub_login(h, v, path):
    return login(h, v, "sub")

@route(P + "VirtualStable/Customer/Authenticate")
def vs_login(h, v, path):
    return login(h, v, "vs")

# ---- virtual stable
def horse_args(h, v, must_exist=False):
    ref, reg = h.int_arg("refno"), h.arg("registry").upper()
    if must_exist and v.horse_detail(ref, reg)["horse"] is None:
        raise HttpError(404, "no such horse")
    return ref, reg

@route(P + "VirtualStable/IsHorseInStable")
def is_stabled(h, v, path):
    u = h.vs_user()
    return ok({"isStabled": horse_args(h, v) in v.stables[u["username"].lower()]})

@route(P + "VirtualStable/AddHorse")
def add_horse(h, v, path):
    u = h.vs_user()
    v.stables[u["username"].lower()].add(horse_args(h, v, True))
    return ok({"ok": True})

@route(P + "VirtualStable/DeleteHorse")
def delete_horse(h, v, path):
    u = h.vs_user()
    v.stables[u["username"].lower()].discard(horse_args(h, v))
    return ok({"ok": True})

PUSH_COLUMNS = ["CUSTOMERID", "EARLYENTRIES", "FINALENTRIES", "RACEDAY", "RESULTS"]

@route(P + "VirtualStable/GetCustomerPushPrefs")
def get_push(h, v, path):
    u = h.vs_user()
    return ok({"COLUMNS": PUSH_COLUMNS, "DATA": [[u.get("customerId", 0)] + v.push[u["username"].lower()]]})

@route(P + "VirtualStable/SetCustomerPushPrefs")
def set_push(h, v, path):
    u = h.vs_user()
    flags = [h.arg(k).upper() for k in ("ee", "fe", "day", "res")]
    if any(f not in ("Y", "N") for f in flags):
        raise HttpError(400, "push flags must be Y or N")
    v.push[u["username"].lower()] = flags
    return ok({"ok": True})

@route(P + "VirtualStable/SetDeviceToken")
def set_device(h, v, path):
    tid = h.arg("tid")
    token = (h.headers.get("virtual-stable-authentication") or "").strip()
    v.devices[tid] = h.vs_user()["username"].lower() if token else ""
    return ok({"ok": True})

@route(P + "VirtualStable/ClearDeviceToken")
def clear_device(h, v, path):
    name = h.vs_user()["username"].lower()
    tid = h.arg("tid", False)
    for k in [k for k, owner in v.devices.items() if k == tid or (not tid and owner == name)]:
        del v.devices[k]
    return ok({"ok": True})

@route(P + "VirtualStable/DoesCustomerDeviceExist")
def device_exists(h, v, path):
    name = h.vs_user()["username"].lower()
    if name not in v.devices.values():
        raise HttpError(404, "no device registered")
    return ok({"exists": True})

@route(P + "VirtualStable/GetRaceByEventId")
def event_id(h, v, path):
    eid = h.int_arg("eid")
    ev = next((e for e in v.d.site.get("events", []) if e["id"] == eid), None)
    t = ev and v.d.track(ev["track"])
    found = ev and t and v.d.find_race(t["identity"], t["country"], day_date(ev["day"]), "", ev["race"])
    if not found:
        raise HttpError(404, "no such event")
    card, race = found
    return ok({"COLUMNS": ["EVENTID", "TRACKID", "COUNTRY", "RACEDATE", "DAYEVENING", "RACENUMBER", "EVENTTYPE", "STAKESID", "TRACKNAME"],
               "DATA": [[eid, t["identity"], t["country"], long_date(day_date(card["day"]), "%(M)s, %(dd)s %(y)d 12:00:00"),
                         card.get("dayEvening", "D"), race["number"], ev.get("type", "E"), race.get("stakesId", ""), t["name"]]]})

# ---- horses, workouts, changes, weather, schedule, carryovers
@route(P + "HorseDetail")
def horse_detail(h, v, path):
    return ok(v.horse_detail(h.int_arg("refno"), h.arg("registry")))

@route(P + "Workouts/Tracks")
def workout_tracks(h, v, path):
    ts = {w["track"].upper(): v.track(v.d.tracks[w["track"].upper()]) for w in v.workout_sets(parse_date(h.arg("dt")))}
    return ok(sorted(ts.values(), key=lambda t: t["name"]))

@route(P + "Workouts/Headers")
def workout_headers(h, v, path):
    sets = v.workout_sets(parse_date(h.arg("dt")), h.arg("tk"), h.arg("cy"))
    return ok([{k: x for k, x in tab.items() if k != "works"} for w in sets for tab in w["tabs"]])

@route(P + "Workouts/Workouts")
def workout_horses(h, v, path):
    d = parse_date(h.arg("dt"))
    di, keys = h.int_arg("di"), {k: h.arg(q, False).upper() for k, q in
                                 (("distanceUnit", "du"), ("breedTypeCode", "bt"), ("courseType", "ct"), ("conditionCode", "cc"))}
    out = []
    for w in v.workout_sets(d, h.arg("tk"), h.arg("cy")):
        for tab in w["tabs"]:
            if tab["distanceId"] == di and all(str(tab.get(k, "")).upper() == x for k, x in keys.items()):
                out += [v.workout_horse(d, w["track"], x) for x in tab["works"]]
    return ok(out)

@route(P + "LateChanges/Tracks")
def changes_tracks(h, v, path):
    return ok(v.changes_tracks(parse_date(h.arg("dt"))))

@route(P + "LateChanges/Changes")
def changes_card(h, v, path):
    return ok(v.changes_card(h.arg("tk"), h.arg("cy"), parse_date(h.arg("dt"))))

@route(P + "Schedule")
def schedule(h, v, path):
    out = []
    for t in sorted(v.d.tracks.values(), key=lambda t: t["name"]):
        meets = []
        for b, e in t.get("meets", []):
            bd, ed = day_date(b), day_date(e)
            meets.append({"beginYear": bd.year, "beginMonth": bd.month, "beginDay": bd.day, "endYear": ed.year, "endMonth": ed.month, "endDay": ed.day})
        if meets:
            out.append(dict(v.track(t), meets=meets))
    return ok(out)

@route(P + "Carryovers")
def carryovers(h, v, path):
    out = []
    for c in sorted(v.d.site.get("carryovers", []), key=lambda c: c["day"]):
        t = v.d.track(c["track"])
        if t and c["day"] >= 0:
            out.append({"trackName": t["name"], "trackId": t["identity"], "country": t["country"],
                        "entryDate": long_date(day_date(c["day"]), "%(M)s, %(d)d %(y)d 12:00:00"),
                        "carryover": c["amount"], "description": "%s carryover" % c["pool"]})
    return ok(out)

# ---- news
@route("/service/news-feed.json")
def news_feed(h, v, path):
    return ok([{"id": g["id"], "title": g["title"], "defaultImgUrl": h.image_base() + g.get("image", "default.png")}
               for g in v.d.site.get("news", [])])

@route("/service/news.json")
def news_items(h, v, path):
    feed = h.arg("feed")
    group = next((g for g in v.d.site.get("news", []) if g["id"] == feed), {"items": []})
    out = []
    for i, it in enumerate(group["items"]):
        at = dt.datetime.now() - dt.timedelta(hours=it.get("hoursAgo", 0))
        out.append({"title": it["title"], "timestamp": "%s %d, %d %s" % (MONTHS[at.month - 1], at.day, at.year, ampm(at.strftime("%H:%M"))),
                    "description": it.get("description", ""), "link": "%s/news/%s/%d" % (h.base(), feed, i + 1),
                    "imageUrl": h.image_base() + it["image"] if it.get("image") else []})
    return ok(out)

@route("/service/images/*")
def news_image(h, v, path):
    return 200, "image/png", png(path.rsplit("/", 1)[-1])

# ---- international pages (plain HTTP, port 8080)
@route("/Foreign/Entries/*", "/Foreign/Results/*")
def foreign_page(h, v, path):
    m = re.fullmatch(r"/Foreign/(Entries|Results)/([^/]+)/(\d{2})(\d{2})(\d{2})/([^/]+)", path, re.I)
    if not m:
        raise HttpError(404, "bad page address")
    kind, tk, mm, dd, yy, cy = m.groups()
    try:
        d = dt.date(2000 + int(yy), int(mm), int(dd))
    except ValueError:
        raise HttpError(404, "bad date")
    results = kind.lower() == "results"
    races = [(c, r) for c in v.d.cards_of(tk, cy, d, foreign=True) for r in c["races"] if not results or r.get("placings")]
    if not races:
        raise HttpError(404, "no %s for that track and date" % kind.lower())
    t = v.d.track(tk, cy)
    rows = []
    for c, r in races:
        runners = r.get("runners", [])
        if results:
            order = sorted(range(len(runners)), key=lambda i: r["placings"][i])
            text = ", ".join("%d. %s" % (r["placings"][i], runners[i]) for i in order)
        else:
            text = ", ".join(runners)
        rows.append("<tr><td>%d</td><td>%s</td><td>%s</td><td>%s %s</td><td>%s</td></tr>" % (
            r["number"], ampm(v.d.post(c, r)), html.escape(r.get("name", "")), r.get("distance", ""), r.get("surface", ""), html.escape(text)))
    title = "%s %s - %s" % (proper(t["name"]), kind, long_date(d, "%(M)s %(d)d, %(y)d"))
    return 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p>"
        "<table><tr><th>Race</th><th>Post</th><th>Name</th><th>Distance</th><th>%s</th></tr>%s</table></body></html>" % (
            title, title, html.escape(t.get("countryName", "")), "Result" if results else "Runners", "".join(rows)))

# ---------------------------------------------------------------- start-up
class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True

    def handle_error(self, request, client_address):
        sys.stderr.write("%s: connection error from %s: %s\n" % (self.name, client_address, sys.exc_info()[1]))

def main(argv):
    args, opts = [], {"--port": 443, "--http-port": 8080, "--speed-port": 80}
    it = iter(argv)
    for a in it:
        if a in opts:
            opts[a] = int(next(it))
        elif a.startswith("--") and "=" in a and a.split("=")[0] in opts:
            opts[a.split("=")[0]] = int(a.split("=", 1)[1])
        else:
            args.append(a)
    folder = os.path.abspath(args[0] if args else os.path.join(HERE, "..", "data"))
    views = Views(Data(folder))
    views.http_port = opts["--http-port"]
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    servers = []
    for port, plain in ((opts["--port"], False), (opts["--http-port"], True)):
        s = Server(("127.0.0.1", port), Handler)
        if not plain:
            s.socket = ctx.wrap_socket(s.socket, server_side=True, do_handshake_on_connect=False)
        s.views, s.plain, s.name = views, plain, "http:%d" % port if plain else "https:%d" % port
        servers.append(s)
    try:
        s = Server(("127.0.0.1", opts["--speed-port"]), Handler)
        s.views, s.plain, s.name = views, True, "http:%d" % opts["--speed-port"]
        servers.append(s)
    except OSError as e:
        sys.stderr.write("no speed-test server on port %d: %s\n" % (opts["--speed-port"], e))
    sys.stderr.write("back-end replacement: data %s, https://127.0.0.1:%d, http://127.0.0.1:%d\n" % (folder, opts["--port"], opts["--http-port"]))
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    try:
        servers[0].serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main(sys.argv[1:])
