#!/usr/bin/env python3
"""Stand-in for the app's API server (https://api.example/gbs/api/) and for the weather service
(Api.getWeather, /v3/weather/weatherInfo), written for this project. Python 3 standard library only.

    python3 stubs/server/api_server.py [--port N] [--data PATH]

Binds 127.0.0.1 only (port 0 or absent = a free port); data defaults to data.json beside this file.
stdout: first line "listening on http://127.0.0.1:PORT", then one "SMS <mobile> <code>" line per
issued verification code (it stands in for the SMS gateway). State lives in memory only.
"""
import argparse, hashlib, json, mimetypes, os, re, secrets, signal, threading, time, traceback
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

API = "/gbs/api/"
LOCK = threading.Lock()
MOBILE = re.compile(r"1\d{10}")
ROUTES = {}

class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg

def route(method, path):
    return lambda fn: ROUTES.setdefault((method, path), fn)

def say(line):
    print(line, flush=True)

def java_str(v):
    """String value as org.json's optString renders it."""
    if isinstance(v, str):
        return v
    if v is None:
        return "null"
    if isinstance(v, bool):
        return "true" if v else "false"
    if isinstance(v, (dict, list)):
        return json.dumps(v, ensure_ascii=False, separators=(",", ":")).replace("/", "\\/")
    return repr(v) if isinstance(v, float) else str(v)

def query_pairs(raw_path):
    """Decoded (name, value) pairs in order, value None for a bare name (as OkHttp's HttpUrl)."""
    if "?" not in raw_path:
        return []
    out = []
    for seg in raw_path.split("?", 1)[1].split("#", 1)[0].split("&"):
        name, eq, val = seg.partition("=")
        out.append((unquote_plus(name), unquote_plus(val) if eq else None))
    return out

def parse_multipart(body, ctype):
    """[(headers [(name, value)], data)] of a multipart/form-data body."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return []
    parts = []
    for chunk in body.split(b"--" + m.group(1).encode())[1:]:
        if chunk.startswith(b"--"):
            break
        head, _, data = chunk.partition(b"\r\n\r\n")
        lines = head.decode("utf-8", "replace").strip().split("\r\n")
        hdrs = [(k.strip().lower(), v.strip()) for k, _, v in (l.partition(":") for l in lines if ":" in l)]
        parts.append((hdrs, data[:-2] if data.endswith(b"\r\n") else data))
    return parts

def expected_sign(method, pairs, req, did, timestamp, salt):
    """Mirror of MyHeaderInterceptor.getSign."""
    names, vals = [], {}
    if method == "GET":
        uniq = list(dict.fromkeys(n for n, _ in pairs))
        names = [n.lower() for n in uniq]
        for n, v in pairs[:len(uniq)]:
            vals[n.lower()] = v
    elif req.parts:  # multipart: form fields only, any header mentioning "file" is skipped
        for hdrs, data in req.parts:
            for _, hv in hdrs:
                if "file" in hv or "form-data; name=" not in hv:
                    continue
                p = hv.replace("form-data; name=", "").replace('"', "").lower()
                names.append(p)
                vals[p] = data.decode("utf-8", "replace")
    elif req.json is not None:
        for k, v in req.json.items():
            vals[k.lower()] = java_str(v)
        names = list(vals)
    names += ["timestamp", "did"]
    vals.update(timestamp=timestamp, did=did)
    names.sort(key=lambda s: s.encode("utf-16-be"))  # Java String order
    text = "".join(("null" if vals[n] is None else vals[n]) + "-" for n in names) + salt
    return hashlib.md5(text.encode("utf-8")).hexdigest()

class Req:
    def __init__(self, headers, pairs, body):
        self.headers, self.body = headers, body
        self.query = {n: (v or "") for n, v in pairs}
        self.ctype = headers.get("Content-Type", "")
        self.parts = parse_multipart(body, self.ctype) if "multipart/" in self.ctype.lower() else []
        self.json = None
        if body and not self.parts:
            try:
                obj = json.loads(body.decode("utf-8"))
                self.json = obj if isinstance(obj, dict) else None
            except ValueError:
                pass
        self.host = headers.get("Host") or "127.0.0.1"

    def arg(self, name):
        v = (self.json or {}).get(name)
        return "" if v is None else java_str(v)

class Store:
    def __init__(self, data):
        self.d = data
        self.accounts, self.codes, self.tokens, self.clicks, self.files = {}, {}, {}, {}, {}
        self.next_auid = 10000
        for acc, seed in data.get("accounts", {}).items():
            self.add_account(acc, seed["password"], seed)

    def add_account(self, account, pw_hash, seed=None):
        seed = seed or {}
        self.next_auid += 1
        self.accounts[account] = {
            "auid": str(self.next_auid), "account": account, "password": pw_hash,
            "nickname": seed.get("nickname") or "用户" + account[-4:], "avatar": seed.get("avatar", ""),
            "sex": seed.get("sex", "0"), "realName": seed.get("realName", ""),
            "payPoints": int(seed.get("payPoints", 0))}

    def user_info(self, u):
        info = {k: u[k] for k in ("auid", "account", "nickname", "avatar", "sex", "realName")}
        info["payPoints"] = str(u["payPoints"])
        info["level"] = "普通会员"
        for threshold, name in self.d.get("levels", []):
            if u["payPoints"] >= threshold:
                info["level"] = name
        member = self.d.get("members", {}).get(u["account"])
        if member:
            info["memberInfo"] = dict(member)
        return info

    def current_user(self, req):
        acc = self.tokens.get(req.headers.get("token", ""))
        if not acc or acc not in self.accounts:
            raise ApiError(401, "用户信息已过期，请重新登录")
        return self.accounts[acc]

    def take_code(self, mobile, code, typ):
        c = self.codes.get(mobile)
        if not c or c[1] != typ:
            raise ApiError(500, "请先获取验证码")
        if time.time() - c[2] > self.d.get("codeTtlSeconds", 300):
            del self.codes[mobile]
            raise ApiError(500, "验证码已过期，请重新获取")
        if code != c[0]:
            raise ApiError(500, "验证码错误")
        del self.codes[mobile]

# ---------------------------------------------------------------- /gbs/api endpoints
# Each handler gets (store, req) and returns (data, msg) or raises ApiError.

@route("POST", "user/action/user/getAuthCode")
def get_auth_code(S, r):
    mobile, typ = r.arg("mobile"), r.arg("type")
    if not MOBILE.fullmatch(mobile):
        raise ApiError(500, "手机号格式不正确")
    if typ not in ("0", "1"):
        raise ApiError(500, "验证码类型错误")
    if typ == "0" and mobile in S.accounts:
        raise ApiError(500, "该手机号已注册")
    if typ == "1" and mobile not in S.accounts:
        raise ApiError(500, "该手机号未注册")
    code = "%06d" % secrets.randbelow(10 ** 6)
    S.codes[mobile] = (code, typ, time.time())
    say(f"SMS {mobile} {code}")
    return None, "验证码已发送"

@route("POST", "user/register")
def register(S, r):
    account, code, pw = r.arg("account"), r.arg("code"), r.arg("password")
    if not MOBILE.fullmatch(account) or not code or not pw:
        raise ApiError(500, "请填写正确的手机号、验证码和密码")
    if account in S.accounts:
        raise ApiError(500, "该手机号已注册")
    S.take_code(account, code, "0")
    S.add_account(account, pw)
    return None, "注册成功"

@route("POST", "user/action/user/forget/password")
def forget_password(S, r):
    account, code, pw = r.arg("account"), r.arg("code"), r.arg("password")
    if not account or not code or not pw:
        raise ApiError(500, "请填写手机号、验证码和新密码")
    if account not in S.accounts:
        raise ApiError(500, "该手机号未注册")
    S.take_code(account, code, "1")
    S.accounts[account]["password"] = pw
    return None, "密码修改成功"

@route("POST", "user/action/user/login")
def login(S, r):
    u = S.accounts.get(r.arg("mobile"))
    if not u or not r.arg("password") or u["password"] != r.arg("password"):
        raise ApiError(500, "账号或密码错误")
    token = secrets.token_hex(16)
    S.tokens[token] = u["account"]
    return {"userInfo": S.user_info(u), "token": token}, "登录成功"

@route("GET", "user/getUserInfo")
def get_user_info(S, r):
    return S.user_info(S.current_user(r)), "操作成功"

@route("POST", "user/update")
def update_user(S, r):
    u = S.current_user(r)
    fields = {k: r.arg(k) for k in ("nickname", "realName", "sex") if k in (r.json or {})}
    if not fields:
        raise ApiError(500, "没有需要修改的内容")
    if "nickname" in fields and not fields["nickname"].strip():
        raise ApiError(500, "昵称不能为空")
    if "sex" in fields and fields["sex"] not in ("0", "1", "2"):
        raise ApiError(500, "性别参数错误")
    u.update(fields)
    return None, "修改成功"

@route("POST", "user/upload/head")
def upload_head(S, r):
    u = S.current_user(r)
    for hdrs, data in r.parts:
        disp = dict(hdrs).get("content-disposition", "")
        if re.search(r'(?:^|;)\s*name="file"', disp) and data:
            fname = (re.search(r'filename="([^"]*)"', disp) or [None, ""])[1]
            ext = (re.search(r"\.[A-Za-z0-9]{1,5}$", fname) or [".png"])[0].lower()
            ctype = mimetypes.guess_type("x" + ext)[0] or dict(hdrs).get("content-type") or "application/octet-stream"
            name = f"{u['auid']}-{len(S.files) + 1}{ext}"
            S.files[name] = (ctype, data)
            u["avatar"] = f"http://{r.host}/files/{name}"
            return u["avatar"], "头像上传成功"
    raise ApiError(500, "请选择要上传的图片")

@route("POST", "integral/user/points")
def user_points(S, r):
    u = S.current_user(r)
    code = r.arg("itemCode") or r.query.get("itemCode", "")
    points = S.d.get("points", {}).get(code)
    if points is None:
        raise ApiError(500, "积分项目不存在")
    u["payPoints"] += int(points)
    return {"itemCode": code, "points": int(points), "payPoints": str(u["payPoints"])}, "积分已增加"

@route("GET", "home")
def home(S, r):
    return S.d["home"], "操作成功"

@route("GET", "cms/list")
def cms_list(S, r):
    items = S.d.get("news", {}).get(r.query.get("cateId", ""), [])
    counts = ("likeNum", "browseNum", "commentNum")
    return [{**it, **{k: str(it.get(k, 0)) for k in counts}} for it in items], "操作成功"

@route("GET", "my")
def my(S, r):
    return S.d["my"], "操作成功"

@route("GET", "app/getItemUrl")
def get_item_url(S, r):
    item = S.d.get("items", {}).get(r.query.get("id", ""))
    if not item:
        raise ApiError(500, "内容不存在")
    return {"name": item["name"], "url": item["url"]}, "操作成功"

@route("GET", "version")
def version(S, r):
    try:
        current = int(r.query.get("versionCode", ""))
    except ValueError:
        raise ApiError(500, "版本号参数错误")
    device = r.query.get("deviceType", "0") or "0"
    newer = [v for v in S.d.get("versions", [])
             if v["versionCode"] > current and str(v.get("deviceType", device)) == device]
    if not newer:
        return None, "当前已是最新版本"
    latest = max(newer, key=lambda v: v["versionCode"])
    force = 2 if any(v.get("forceUpdate") == 2 for v in newer) else 1
    app = {"forceUpdate": force, "versionName": latest["versionName"], "detail": latest["detail"], "url": latest["url"]}
    return {"app": app}, "发现新版本"

@route("POST", "clickService")
def click_service(S, r):
    sid = r.arg("serviceId")
    if not sid:
        raise ApiError(500, "缺少服务编号")
    S.clicks[sid] = S.clicks.get(sid, 0) + 1
    return {"serviceId": sid, "count": S.clicks[sid]}, "操作成功"

# ---------------------------------------------------------------- weather and files

def weather(S, q):
    if not q.get("key"):
        return {"status": "0", "info": "INVALID_USER_KEY", "infocode": "10001"}
    if not q.get("city"):
        return {"status": "0", "info": "MISSING_REQUIRED_PARAMS", "infocode": "20001"}
    w = S.d.get("weather", {}).get(q["city"])
    lives = [] if not w else [{
        "province": w["province"], "city": w["city"], "adcode": q["city"], "weather": w["weather"],
        "temperature": w["temperature"], "winddirection": w["winddirection"], "windpower": w["windpower"],
        "humidity": w["humidity"], "reporttime": time.strftime("%Y-%m-%d %H:00:00")}]
    return {"status": "1", "count": str(len(lives)), "info": "OK", "infocode": "10000", "lives": lives}

@lru_cache(maxsize=16)
def payload(name, size):
    """Deterministic bytes of a generated download: a SHA-256 chain seeded by the file name."""
    out, i = bytearray(), 0
    while len(out) < size:
        out += hashlib.sha256(f"{name}:{i}".encode()).digest()
        i += 1
    return bytes(out[:size])

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "UnionApiStub/1.0"

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.dispatch()

    do_POST = do_PUT = do_DELETE = do_GET

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, obj, status=200):
        self.send(status, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode())

    def envelope(self, code, msg, data=None, status=200):
        self.send_json({"code": code, "msg": msg, "data": data}, status)

    def dispatch(self):
        method = self.command
        body = self.read_body()
        path, pairs, S = urlsplit(self.path).path, query_pairs(self.path), self.server.store
        try:
            if method == "GET" and path == "/v3/weather/weatherInfo":
                return self.send_json(weather(S, {n: v or "" for n, v in pairs}))
            if method == "GET" and path.startswith("/files/"):
                f = S.files.get(path[len("/files/"):])
                return self.send(200, *f) if f else self.envelope(404, "文件不存在", status=404)
            if method == "GET" and path.startswith(API + "download/"):
                name = path[len(API + "download/"):]
                size = S.d.get("downloads", {}).get(name)
                if size is None:
                    return self.envelope(404, "文件不存在", status=404)
                return self.send(200, "application/vnd.android.package-archive", payload(name, int(size)))
            fn = ROUTES.get((method, path[len(API):])) if path.startswith(API) else None
            if not fn:
                return self.envelope(404, "接口不存在", status=404)
            req = Req(self.headers, pairs, body)
            sign = expected_sign(method, pairs, req, self.headers.get("did", ""),
                                 self.headers.get("timestamp", ""), S.d.get("signSalt", "YOUR_SIGN_SALT"))
            if self.headers.get("sign", "").lower() != sign:
                return self.envelope(403, "签名错误")
            with LOCK:
                data, msg = fn(S, req)
            self.envelope(200, msg, data)
        except ApiError as e:
            self.envelope(e.code, e.msg)
        except Exception:
            traceback.print_exc()
            self.envelope(500, "服务器内部错误")

def main():
    ap = argparse.ArgumentParser(description="Stand-in API server and weather service for the app.")
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        store = Store(json.load(f))
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    httpd.daemon_threads = True
    httpd.store = store

    def stop(*_):
        raise KeyboardInterrupt
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    say(f"listening on http://127.0.0.1:{httpd.server_address[1]}")
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()

if __name__ == "__main__":
    main()
