#!/usr/bin/env python3
"""Stocktake recognition server stand-in (Python 3 standard library only).

The real device photographs the shelf grids through its cameras and reads each book's spine,
call-number label and barcode. Here a JSON file is the camera's view: {"<grid code>": [book, ...]}
(or {"<grid code>": {"is_goodcut": false, "single": true, "books": [...]}}), each book {"spine", "sortmark",
"barcode", "img_code" (default result_cut_1)}; the label's "/" is not read, as on the device.
It answers what StocktakeTaskServiceImpl sends: POST /process and /process_mobile (one task at a
time: "Processing started" or "Previous task not completed"; a body with "points" is a correction),
POST /bookshelf_status, POST /stop ("Task stopped"), GET /service_status; then, DELAY seconds
later, it posts one result per grid code to <callback>/api/stocktask-task/addStockResult
(addStockResultOne for a grid marked "single": a camera that takes one image).
It also answers the camera probe GET /ISAPI/System/status with Basic auth (200 / 401).
Usage: python3 recog_stub.py [port [callback [view file [account [password]]]]]
(or env RECOG_PORT 8866, RECOG_CALLBACK http://127.0.0.1:8000, RECOG_VIEW stubs/camera_view.json,
RECOG_ACCOUNT admin, RECOG_PASSWORD admin12345, RECOG_DELAY 1.5); listens on 127.0.0.1.
"""
import base64
import json
import os
import sys
import threading
import time
import urllib.request
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ARGS = sys.argv[1:] + [None] * 5
PORT = int(ARGS[0] or os.environ.get("RECOG_PORT", 8866))
CALLBACK = (ARGS[1] or os.environ.get("RECOG_CALLBACK", "http://127.0.0.1:8000")).rstrip("/")
VIEW = ARGS[2] or os.environ.get("RECOG_VIEW", os.path.join(os.path.dirname(os.path.abspath(__file__)), "camera_view.json"))
ACCOUNT = ARGS[3] or os.environ.get("RECOG_ACCOUNT", "admin")
PASSWORD = ARGS[4] or os.environ.get("RECOG_PASSWORD", "admin12345")
DELAY = float(os.environ.get("RECOG_DELAY", 1.5))

LOCK = threading.Lock()
CURRENT = None  # inventory_id of the running task
TASKS = {}  # inventory_id -> {"grids": {grid code: status}, "stopped": bool}


def log(*a):
    print(time.strftime("%H:%M:%S"), *a, flush=True)


def view_of(grid):
    try:
        with open(VIEW, encoding="utf-8") as f:
            v = json.load(f).get(grid, [])
    except (OSError, ValueError) as e:
        log("view file:", e)
        v = []
    return v if isinstance(v, dict) else {"books": v}


def run(inv, library, grids, started):
    global CURRENT
    time.sleep(DELAY)
    for n, grid in enumerate(grids):
        with LOCK:
            task = TASKS[inv]
            if task["stopped"]:
                return
            task["grids"][grid] = "Completed"
            if n == len(grids) - 1:
                CURRENT = None  # free before the last post: the program sends the next queued bill while taking it
        v = view_of(grid)
        data = [{"bookNo": i, "book_spine_result": b.get("spine", ""),
                 "sortmark_tag_result": (b.get("sortmark") or "").replace("/", ""),
                 "barcode_result": b.get("barcode", ""), "img_code": b.get("img_code", "result_cut_1")}
                for i, b in enumerate(v.get("books", []), 1)]
        body = {"library": library, "inventory_id": inv, "bookself_id": "", "bookself_no": grid,
                "is_goodcut": v.get("is_goodcut", True), "camera_time": 0, "yolo_time": 0, "ocr_time": 0,
                "process_time": int((time.time() - started) * 1000), "data": data}
        path = "/api/stocktask-task/addStockResult" + ("One" if v.get("single") else "")
        req = urllib.request.Request(CALLBACK + path, json.dumps(body).encode(),
                                     {"Content-Type": "application/json"})
        try:
            with urllib.request.urlopen(req, timeout=120) as r:
                log(path, inv, grid, len(data), "books ->", r.status)
        except Exception as e:
            log(path, inv, grid, "failed:", e)
    with LOCK:
        if CURRENT == inv:
            CURRENT = None


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, obj, ctype="application/json"):
        data = (obj if isinstance(obj, str) else json.dumps(obj, ensure_ascii=False)).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/service_status":
            with LOCK:
                return self.answer(200, {"status": "running", "busy": CURRENT is not None, "inventory_id": CURRENT})
        if self.path == "/ISAPI/System/status":
            auth = self.headers.get("Authorization", "")
            good = "Basic " + base64.b64encode(f"{ACCOUNT}:{PASSWORD}".encode()).decode()
            if auth != good:
                self.send_response(401)
                self.send_header("WWW-Authenticate", 'Basic realm="camera"')
                self.send_header("Content-Length", "0")
                return self.end_headers()
            return self.answer(200, "<DeviceStatus><currentDeviceTime>%s</currentDeviceTime></DeviceStatus>"
                               % time.strftime("%Y-%m-%dT%H:%M:%S"), "application/xml")
        self.answer(404, {"error": "not found"})

    def do_POST(self):
        global CURRENT
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            return self.answer(400, {"error": "bad json"})
        log(self.path, json.dumps(req, ensure_ascii=False))
        inv = req.get("inventory_id")
        if self.path in ("/process", "/process_mobile"):
            if "points" in req:
                return self.answer(200, {"status": "Correction received"})
            if self.path == "/process":
                grids = [g for c in req.get("cameras", []) for g in c.get("shelves", [])]
            else:
                grids = [req["bookshelf"]] if req.get("bookshelf") else []
            with LOCK:
                if CURRENT is not None:
                    return self.answer(200, {"status": "Previous task not completed"})
                TASKS[inv] = {"grids": {g: "Processing" for g in grids}, "stopped": False}
                CURRENT = inv if grids else None
            threading.Thread(target=run, args=(inv, req.get("library"), grids, time.time()), daemon=True).start()
            return self.answer(200, {"status": "Processing started"})
        if self.path == "/bookshelf_status":
            with LOCK:
                task = TASKS.get(inv)
                status = "Task stopped" if task and task["stopped"] else (task or {"grids": {}})["grids"].get(
                    req.get("bookshelf_no"), "Task not found")
            return self.answer(200, {"status": status})
        if self.path == "/stop":
            with LOCK:
                if inv not in TASKS or TASKS[inv]["stopped"] or "Processing" not in TASKS[inv]["grids"].values():
                    return self.answer(200, {"status": "Task not found"})
                TASKS[inv]["stopped"] = True
                if CURRENT == inv:
                    CURRENT = None
            return self.answer(200, {"status": "Task stopped"})
        self.answer(404, {"error": "not found"})

    def log_message(self, fmt, *a):
        log(self.command, self.path, a[1] if len(a) > 1 else "")


if __name__ == "__main__":
    log(f"recognition stand-in on 127.0.0.1:{PORT}, results to {CALLBACK}, view {VIEW}")
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
