"""Stand-in for the web API aadhar_webapi.php on api-server.example, a server that can't be had here.

Listens for HTTPS on 127.0.0.1:443 (stubs/hosts points api-server.example there) with the
certificate CERTS/cert.pem and its key CERTS/key.pem, and serves /adhaar_demo/aadhar_webapi.php
with a one-line JSON reply, always HTTP 200. It reads its fields from the POST body, urlencoded
or multipart, and not from the URL:
  cmd=check_uid&uid=U   {"result":"true"} when U is not empty and not yet registered, else {"result":"false"}
  cmd=insert_data&...   registers the record from the multipart fields and the part "signature";
                        refuses with {"result":"false","error":"<reason>"}
Records live in memory; each one is also written to FOLDER, as <uid>.json beside its signature
<uid>.png. One line is printed per request.
Usage: python3 stubs/aadhar_webapi.py FOLDER CERTS
"""
import json
import os
import re
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote

FIELDS = ('uid', 'name', 'gender', 'house', 'street', 'lm', 'loc', 'vtc', 'dist', 'state', 'pc',
          'mobilenumber', 'co')
records = {}
folder = sys.argv[1] if len(sys.argv) > 1 else 'webapi'


def multipart(body, content_type):
    """The parts of a multipart body, as {name: bytes}."""
    parts = {}
    boundary = re.search(r'boundary=("?)([^";]+)\1', content_type)
    for part in body.split(b'--' + boundary.group(2).encode()) if boundary else []:
        head, sep, data = part.partition(b'\r\n\r\n')
        name = re.search(rb'name="([^"]*)"', head)
        if sep and name:
            parts[name.group(1).decode()] = data[:-2] if data.endswith(b'\r\n') else data
    return parts


def insert_data(form, signature):
    record = {f: form.get(f, '') for f in FIELDS}
    uid = record['uid']
    if not uid:
        return 'Empty uid'
    if uid in records:
        return 'UID already registered'
    if not record['mobilenumber'].strip():
        return 'Empty mobile number'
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
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        content_type = self.headers.get('Content-Type') or ''
        if content_type.startswith('multipart/form-data'):
            parts = multipart(body, content_type)
            form = {k: v.decode('utf-8', 'replace') for k, v in parts.items() if k != 'signature'}
        else:
            parts = {}
            form = {k: v[0] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()}
        cmd = form.get('cmd', '')
        if cmd == 'check_uid':
            uid = form.get('uid', '')
            reply = {'result': 'true' if uid and uid not in records else 'false'}
        elif cmd == 'insert_data':
            error = insert_data(form, parts.get('signature'))
            reply = {'result': 'true'} if error is None else {'result': 'false', 'error': error}
        else:
            reply = {'result': 'false', 'error': 'Unknown command'}
        data = (json.dumps(reply, separators=(',', ':')) + '\n').encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_POST = handle_request


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(sys.argv[2], 'cert.pem'), os.path.join(sys.argv[2], 'key.pem'))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
