#!/usr/bin/env python3
"""Elasticsearch stand-in (Python 3 standard library only).

Keeps documents in memory per index and id and answers what the project sends through the
elasticsearch-java 7.17 client: GET / (cluster info), document get, create, index, partial
update and delete, and _search with a `match` query (BM25 over tokens; each CJK character is
one token, other text splits into lowercase words), honouring `from` and `size`.
Usage: python3 es_stub.py [port]   (or env ES_PORT; default 9200), listens on 127.0.0.1.
"""
import json
import math
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

INDICES = {}  # index -> {id: {"source": dict, "version": int, "seq_no": int}}
SEQ = {}  # index -> next seq_no
LOCK = threading.Lock()
TOKEN = re.compile(r"[\u2e80-\u9fff\uac00-\ud7af\uf900-\ufaff]|[^\W_]+", re.UNICODE)
SHARDS = {"total": 2, "successful": 1, "failed": 0}
INFO = {"name": "es-stub", "cluster_name": "es-stub", "cluster_uuid": "es-stub-0000",
        "version": {"number": "7.17.15", "build_flavor": "default", "build_type": "tar",
                    "build_hash": "stub", "build_date": "2023-11-10T00:00:00.000Z",
                    "build_snapshot": False, "lucene_version": "8.11.1",
                    "minimum_wire_compatibility_version": "6.8.0",
                    "minimum_index_compatibility_version": "6.0.0-beta1"},
        "tagline": "You Know, for Search"}


def tokens(value):
    return [t.lower() for t in TOKEN.findall(value if isinstance(value, str) else json.dumps(value, ensure_ascii=False))]


def error(status, etype, reason, index=None):
    cause = {"type": etype, "reason": reason}
    if index:
        cause["index"] = index
    return status, {"error": dict(cause, root_cause=[cause]), "status": status}


def write_result(index, doc_id, doc, result):
    return {"_index": index, "_type": "_doc", "_id": doc_id, "_version": doc["version"] if doc else 1,
            "result": result, "_shards": SHARDS, "_seq_no": doc["seq_no"] if doc else 0, "_primary_term": 1}


def store(index, doc_id, source, old):
    seq = SEQ.get(index, 0)
    SEQ[index] = seq + 1
    doc = {"source": source, "version": (old["version"] + 1) if old else 1, "seq_no": seq}
    INDICES.setdefault(index, {})[doc_id] = doc
    return doc


def merge(target, patch):
    for k, v in patch.items():
        if isinstance(v, dict) and isinstance(target.get(k), dict):
            merge(target[k], v)
        else:
            target[k] = v
    return target


def search(index, body):
    docs = INDICES.get(index, {})
    query = body.get("query") or {"match_all": {}}
    if "match" in query:
        field, spec = next(iter(query["match"].items()))
        text = spec.get("query", "") if isinstance(spec, dict) else spec
        qtok = tokens(text)
        doc_tok = {i: tokens(d["source"].get(field, "")) for i, d in docs.items() if field in d["source"]}
        n = len(doc_tok)
        avgdl = (sum(len(t) for t in doc_tok.values()) / len(doc_tok)) if doc_tok else 1
        df = {t: sum(1 for dt in doc_tok.values() if t in dt) for t in set(qtok)}
        scored = []
        for i, dt in doc_tok.items():
            score = 0.0
            for t in qtok:
                f = dt.count(t)
                if f:
                    idf = math.log(1 + (n - df[t] + 0.5) / (df[t] + 0.5))
                    score += idf * f * 2.2 / (f + 1.2 * (0.25 + 0.75 * len(dt) / (avgdl or 1)))
            if score > 0:
                scored.append((score, i))
        scored.sort(key=lambda s: -s[0])
    elif "match_all" in query:
        scored = [(1.0, i) for i in docs]
    else:
        return error(400, "parsing_exception", "stub supports only match and match_all queries")
    start, size = int(body.get("from", 0)), int(body.get("size", 10))
    hits = [{"_index": index, "_type": "_doc", "_id": i, "_score": s, "_source": docs[i]["source"]}
            for s, i in scored[start:start + size]]
    return 200, {"took": 1, "timed_out": False, "_shards": {"total": 1, "successful": 1, "skipped": 0, "failed": 0},
                 "hits": {"total": {"value": len(scored), "relation": "eq"},
                          "max_score": scored[0][0] if scored else None, "hits": hits}}


def handle(method, parts, body):
    if not parts:
        return 200, INFO
    index = parts[0]
    if len(parts) == 2 and parts[1] == "_search" and method in ("GET", "POST"):
        return search(index, body)
    if len(parts) != 3:
        return error(400, "illegal_argument_exception", "stub does not handle %s /%s" % (method, "/".join(parts)))
    op, doc_id = parts[1], parts[2]
    old = INDICES.get(index, {}).get(doc_id)
    if op == "_doc" and method == "GET":
        if not old:
            return 404, {"_index": index, "_type": "_doc", "_id": doc_id, "found": False}
        return 200, {"_index": index, "_type": "_doc", "_id": doc_id, "_version": old["version"],
                     "_seq_no": old["seq_no"], "_primary_term": 1, "found": True, "_source": old["source"]}
    if op == "_create" and method in ("PUT", "POST"):
        if old:
            return error(409, "version_conflict_engine_exception",
                         "[%s]: version conflict, document already exists (current version [%d])" % (doc_id, old["version"]), index)
        return 201, write_result(index, doc_id, store(index, doc_id, body, None), "created")
    if op == "_doc" and method in ("PUT", "POST"):
        return (200 if old else 201), write_result(index, doc_id, store(index, doc_id, body, old), "updated" if old else "created")
    if op == "_update" and method == "POST":
        if not old:
            return error(404, "document_missing_exception", "[_doc][%s]: document missing" % doc_id, index)
        new = merge(json.loads(json.dumps(old["source"])), body.get("doc") or {})
        if new == old["source"]:
            return 200, write_result(index, doc_id, old, "noop")
        return 200, write_result(index, doc_id, store(index, doc_id, new, old), "updated")
    if op == "_doc" and method == "DELETE":
        if not old:
            return 404, write_result(index, doc_id, None, "not_found")
        del INDICES[index][doc_id]
        seq = SEQ[index]
        SEQ[index] = seq + 1
        return 200, write_result(index, doc_id, {"version": old["version"] + 1, "seq_no": seq}, "deleted")
    return error(405, "illegal_argument_exception", "stub does not handle %s /%s" % (method, "/".join(parts)))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                chunk = self.rfile.read(size + 2)
                if size == 0:
                    break
                data += chunk[:-2]
        else:
            data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        return json.loads(data) if data.strip() else {}

    def answer(self):
        parts = [p for p in self.path.split("?")[0].split("/") if p]
        try:
            body = self.read_body()
            with LOCK:
                status, resp = handle(self.command, parts, body)
        except (ValueError, AttributeError, TypeError) as e:
            status, resp = error(400, "parse_exception", str(e))
        data = json.dumps(resp, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("X-Elastic-Product", "Elasticsearch")
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = answer

    def log_message(self, fmt, *args):
        sys.stderr.write("es-stub %s\n" % (fmt % args))


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("ES_PORT", 9200))
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
