"""Stand-in for the web API aadhar_webapi.php on api-server.example, a server that can't be had here.

Listens on 127.0.0.1:80 (stubs/hosts points api-server.example there) and serves
/adhaar_demo/aadhar_webapi.php with a one-line JSON reply, always HTTP 200:
  cmd=check_uid&uid=U   {"result":"true"} when U is not empty and not yet registered, else {"result":"false"}
  cmd=insert_data&...   registers the record from the query string and the multipart part "signature";
                        refuses with {"result":"false","error":"<reason>"}
Records live in memory; each one is also written to the folder given as the first argument, as
<uid>.json beside its signature <uid>.png. One line is printed per request.
Usage: python3 stubs/aadhar_webapi.py FOLDER
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit

FIELDS = ('uid', 'name', 'gender', 'house', 'street', 'lm', 'loc', 'vtc', 'dist', 'state', 'pc',
          'mobilenumber', 'co')
records = {}
folder = sys.argv[1] if len(sys.argv) > 1 else 'webapi'


def multipart_part(body, content_type, name):
    """The bytes of the part called name in a multipart body, or None."""
    boundary = re.search(r'boundary=("?)([^";]+)\1', content_type or '')
    if not boundary:
        return None
    for part in body.split(b'--' + boundary.group(2).encode()):
        head, sep, data = part.partition(b'\r\n\r\n')
        if sep and re.search(rb'name="' + name.encode() + rb'"', head):
            return data[:-2] if data.endswith(b'\r\n') else data
    return None


def insert_data(query, body, content_type):
    record = {f: query.get(f, [''])[0] for f in FIELDS}
    uid = record['uid']
    if not uid:
        return 'Empty uid'
    if uid in records:
        return 'UID already registered'
    if not record['mobilenumber'].strip():
        return 'Empty mobile number'
    signature = multipart_part(body, content_type, 'signature')
    if not signature:
        return 'Signature missing'
    records[uid] = record
    os.makedirs(folder, exist_ok=True)
    base = os.path.join(folder, quote(uid, safe=''))
    with open(base + '.png', 'wb') as f:
        f.write(signature)
    with open(base + '.json', 'w') as f:
        json.dump(record, f)
    return None


class Handler(BaseHTTPRequestHandler):
    def handle_request(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        cmd = query.get('cmd', [''])[0]
        if cmd == 'check_uid':
            uid = query.get('uid', [''])[0]
            reply = {'result': 'true' if uid and uid not in records else 'false'}
        elif cmd == 'insert_data':
            error = insert_data(query, body, self.headers.get('Content-Type'))
            reply = {'result': 'true'} if error is None else {'result': 'false', 'error': error}
        else:
            reply = {'result': 'false', 'error': 'Unknown command'}
        data = (json.dumps(reply, separators=(',', ':')) + '\n').encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = handle_request


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', 80), Handler).serve_forever()
