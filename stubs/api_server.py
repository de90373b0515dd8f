#!/usr/bin/env python3
"""Stand-in for the church's donation server, which can't be had here.

Usage: python3 stubs/api_server.py [port] [data file]; defaults: the port of the app's api_url
setting and stubs/data.json. Every answer is computed from the data file and the request: the
options and the donor come from the file; donations are checked, answered and kept in memory.
A data file with "status" answers every request with that HTTP status."""
import datetime, hashlib, json, os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")
port = int(sys.argv[1]) if len(sys.argv) > 1 else int(re.search(r'"api_url"[^>]*>[^<]*:(\d+)', open(STRINGS).read())[1])
data = json.load(open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "data.json")))
donations = []


def mod10(digits):
    """The check digit of Luhn's rule, which billet fields use too."""
    total = sum(sum(divmod(int(d) * (2 - i % 2), 10)) for i, d in enumerate(reversed(digits)))
    return str(-total % 10)


def tlv(tag, value):
    return f"{tag}{len(value):02d}{value}"


def crc16(text):
    crc = 0xFFFF
    for byte in text.encode():
        crc ^= byte << 8
        for _ in range(8):
            crc = ((crc << 1) ^ 0x1021 if crc & 0x8000 else crc << 1) & 0xFFFF
    return f"{crc:04X}"


def find_type(uri):
    return next((t for t in data.get("featured", []) + data.get("types", []) if t["resourceUri"] == uri), None)


def donate(body):
    donor, kind, amount = data.get("donor"), find_type(body.get("donationType")), body.get("amount")
    if not donor:
        return 401, {"message": "Sign in to donate."}
    if donor.get("blocked"):
        return 403, {"message": "Your donations are blocked.", "code": 403}
    if not body.get("captchaToken") or not kind:
        return 400, {"message": "The captcha or the donation type is missing."}
    if not isinstance(amount, (int, float)) or amount <= 0:
        return 422, {"message": "The amount must be more than zero."}
    number, today, method = len(donations) + 1, datetime.date.today(), body.get("method")
    record = {"method": method, "amount": amount, "donationType": kind["resourceUri"], "typeName": kind["name"]}
    if method == "credit_card":
        card = body.get("card") or {}
        digits, (month, _, year) = card.get("number", ""), card.get("expirationDate", "").partition("/")
        if not (digits.isdigit() and len(digits) > 11 and mod10(digits[:-1]) == digits[-1]):
            return 422, {"message": "Card declined: the number is not valid."}
        if not (month + year).isdigit() or (2000 + int(year), int(month)) < (today.year, today.month):
            return 422, {"message": "Card declined: the card has expired."}
        record.update(expirationDate=card["expirationDate"], installments=card.get("installments"), last4=digits[-4:])
        code = hashlib.sha1(f"{digits}:{amount}:{number}".encode()).hexdigest()[:8].upper()
    elif method == "billet":
        free, cents = f"{number:025d}", f"{round(amount * 100):010d}"
        factor = f"{(today + datetime.timedelta(days=3) - datetime.date(1997, 10, 7)).days % 9000 + 1000:04d}"
        fields = [f + mod10(f) for f in ("0019" + free[:5], free[5:15], free[15:])]
        check = mod10("0019" + factor + cents + free)
        code = " ".join(f"{f[:5]}.{f[5:]}" for f in fields) + f" {check} {factor}{cents}"
    elif method == "pix":
        pix = data["pix"]
        code = (tlv("00", "01") + tlv("26", tlv("00", "br.gov.bcb.pix") + tlv("01", pix["key"])) + tlv("52", "0000")
                + tlv("53", "986") + tlv("54", f"{amount:.2f}") + tlv("58", "BR") + tlv("59", pix["name"][:25])
                + tlv("60", pix["city"][:15]) + tlv("62", tlv("05", f"DONATION{number}")) + "6304")
        code += crc16(code)
    else:
        return 422, {"message": "Unknown payment method."}
    donations.append(dict(record, code=code))
    return 200, {"method": method, "code": code}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        if "status" in data:
            status, body = data["status"], {"message": f"The server answered {data['status']}."}
        raw = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        path, donor = self.path.strip("/"), data.get("donor")
        kind = find_type(path[:-6]) if path.endswith("/share") else None
        if path == "donation-options":
            self.answer(200, {k: data.get(k, []) for k in ("featured", "types")} | {"bankAccount": data.get("bankAccount")})
        elif path == "donor":
            self.answer(*((200, {k: donor.get(k) for k in ("id", "email", "contact")}) if donor else (401, {"message": "Signed out."})))
        elif path == "donations":
            self.answer(200, donations)
        elif kind:
            self.answer(200, {"title": kind["name"], "text": kind.get("description", kind["name"]), "link": data["site"] + kind["resourceUri"]})
        else:
            self.answer(404, {"message": "Not found."})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or "{}")
        path, donor = self.path.strip("/"), data.get("donor")
        if path == "donations":
            self.answer(*donate(body))
        elif path == "donor/unlock" and donor:
            donor["blocked"] = False
            self.answer(200, {})
        else:
            self.answer(404 if path != "donor/unlock" else 401, {"message": "Not found or signed out."})


server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
print(f"API stand-in on http://127.0.0.1:{port}/", flush=True)
server.serve_forever()
