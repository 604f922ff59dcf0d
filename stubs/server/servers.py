#!/usr/bin/env python3
"""Stand-ins for the community server and the push server that the app talks to.

They keep their data in data.json beside this file (users, notifications, categories, calendar
events) and the open sessions in memory, and answer from them. Python 3's standard library only.

usage: python3 stubs/server/servers.py [--community-port 8085] [--push-port 8086]
"""
import argparse, json, os, secrets, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
sessions = {}  # token -> mail
lock = threading.Lock()


def ko(message):
    return {'result': 'KO', 'strMsg': message}


def find_user(mail):
    return next((u for u in DATA['users'] if u['mail'].lower() == mail.strip().lower()), None)


def login(body):
    user = find_user(body.get('strMail', ''))
    if user is None or user['password'] != body.get('strPwd'):
        return ko('The mail or the password is not right.')
    token = secrets.token_hex(16)
    with lock:
        sessions[token] = user['mail']
    fields = ('id', 'strName', 'strSurname', 'strUrl', 'strUrlLogout', 'strUrlLogin')
    return {'result': 'OK', 'strMsg': '', 'token': token, 'User': {k: user[k] for k in fields}}


def logout(body):
    with lock:
        if sessions.pop(body.get('token') or '', None) is None:
            return ko('There is no open session with this token.')
    return {'result': 'OK', 'strMsg': ''}


def pwd_recovery(body):
    if find_user(body.get('strMail', '')) is None:
        return ko('There is no account with this mail.')
    return {'result': 'OK', 'strMsg': ''}


def app_notifications(body):
    """The app's notifications newer than strDate (yyyyMMddHHmmss), newest first; None for an unknown app."""
    app = next((a for a in DATA['apps'] if a['token'] == body.get('strToken')), None)
    if app is None:
        return None
    since = body.get('strDate') or ''
    return sorted((n for n in app['notifications'] if n['date'] > since), key=lambda n: n['date'], reverse=True)


def notification_list(body):
    found = app_notifications(body)
    return ko('Unknown app token.') if found is None else {'result': 'OK', 'arrayNotification': found}


def notification_count(body):
    found = app_notifications(body)
    return ko('Unknown app token.') if found is None else {'result': 'OK', 'count': len(found)}


def category_list(body):
    if not any(a['token'] == body.get('strToken') for a in DATA['apps']):
        return ko('Unknown app token.')
    lang = body.get('strLang') or 'en'
    rows = [c for c in DATA['categories'] if c['lang'] == lang] or [c for c in DATA['categories'] if c['lang'] == 'en']
    return {'result': 'OK', 'arrayCategory': [{'id': c['id'], 'strName': c['strName']} for c in rows]}


def calendar(event):
    lines = ['BEGIN:VCALENDAR', 'VERSION:2.0', 'PRODID:-//community stub//EN', 'BEGIN:VEVENT',
             'UID:%s@community' % event['id'], 'SUMMARY:' + event['summary'], 'DTSTART:' + event['start'],
             'DTEND:' + event['end'], 'LOCATION:' + event['location'], 'DESCRIPTION:' + event['description'],
             'END:VEVENT', 'END:VCALENDAR']
    return '\r\n'.join(lines) + '\r\n'


def page(path):
    """A page of the community site, with the links that the app reacts to."""
    events = ''.join('<li><a href="/calendar/%s.ics">%s</a></li>' % (e['id'], e['summary']) for e in DATA['events'])
    return ('<html><body><h1>Community</h1><p>%s</p><ul>%s</ul><a href="/site/logout">Log out</a></body></html>'
            % (path, events))


class Handler(BaseHTTPRequestHandler):
    routes = {}

    def answer(self, status, content_type, text):
        data = text.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        route = self.routes.get(self.path.strip('/'))
        if route is None:
            return self.answer(404, 'application/json', json.dumps(ko('Not found')))
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        except ValueError:
            return self.answer(400, 'application/json', json.dumps(ko('The body is not JSON.')))
        self.answer(200, 'application/json', json.dumps(route(body)))

    def do_GET(self):
        path = self.path.split('?')[0]
        if self.site and path.startswith('/calendar/') and path.endswith('.ics'):
            event = next((e for e in DATA['events'] if e['id'] == path[len('/calendar/'):-4]), None)
            if event is not None:
                return self.answer(200, 'text/calendar', calendar(event))
        elif self.site and path.startswith('/site/'):
            return self.answer(200, 'text/html; charset=utf-8', page(path))
        self.answer(404, 'text/plain', 'Not found')

    def log_message(self, format, *args):
        pass


class CommunityHandler(Handler):
    site = True
    routes = {'access/login': staticmethod(login), 'access/logout': staticmethod(logout),
              'access/pwdRecovery': staticmethod(pwd_recovery)}


class PushHandler(Handler):
    site = False
    routes = {'notification/list': staticmethod(notification_list),
              'notification/count': staticmethod(notification_count), 'category/list': staticmethod(category_list)}


if __name__ == '__main__':
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--community-port', type=int, default=8085)
    parser.add_argument('--push-port', type=int, default=8086)
    args = parser.parse_args()
    community = ThreadingHTTPServer(('127.0.0.1', args.community_port), CommunityHandler)
    push = ThreadingHTTPServer(('127.0.0.1', args.push_port), PushHandler)
    threading.Thread(target=push.serve_forever, daemon=True).start()
    print('community server on 127.0.0.1:%d, push server on 127.0.0.1:%d' % (args.community_port, args.push_port), flush=True)
    community.serve_forever()
