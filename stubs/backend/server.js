/*
 * Local stand-ins for the app's backends, all on this machine:
 * - the realtime database: the npm package firebase-server on 127.0.0.1:5000, named localhost:5000
 *   (with its REST API, so tests and runs can read and write it over HTTP);
 * - email/password sign-in: a plain stand-in on localhost:5001 answering the four calls the
 *   Firebase client makes under /v2/<namespace>/, with its token signed by the database's secret;
 * - push registration: a plain stand-in under localhost:5001/parse/ that keeps the installations
 *   the Parse SDK saves (GET /parse/classes/_Installation lists them).
 * Usage: node server.js [data.json]
 */
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const jwt = require('jwt-simple');
const querystring = require('querystring');
const FirebaseServer = require('firebase-server');

const SECRET = process.env.FIREBASE_SECRET || 'local-backend-secret';
const data = process.argv[2] ? JSON.parse(fs.readFileSync(process.argv[2], 'utf8')) : {};

const database = new FirebaseServer({port: 5000, address: '127.0.0.1', rest: true}, 'localhost:5000', data);
database.setAuthSecret(SECRET);

const users = new Map(); // email -> {uid, password}
const installations = new Map(); // objectId -> saved fields

function send(res, body) {
    res.writeHead(200, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(body));
}

function authError(res, code, message) {
    send(res, {error: {code: code, message: message}});
}

function signIn(res, email, password) {
    const user = users.get(email);
    if (!user) {
        return authError(res, 'INVALID_USER', 'The specified user does not exist.');
    }
    if (user.password !== password) {
        return authError(res, 'INVALID_PASSWORD', 'The specified password is incorrect.');
    }
    const now = Math.floor(Date.now() / 1000);
    const token = jwt.encode({v: 0, iat: now, exp: now + 86400, d: {uid: user.uid, provider: 'password'}}, SECRET, 'HS256');
    send(res, {token: token, uid: user.uid, provider: 'password', password: {email: email}, expires: now + 86400});
}

function handleAuth(req, res, path, params) {
    const userPassword = path.match(/^\/users\/([^/]+)\/password$/);
    if (req.method === 'POST' && path === '/users') {
        if (users.has(params.email)) {
            return authError(res, 'EMAIL_TAKEN', 'The specified email address is already in use.');
        }
        const uid = crypto.randomUUID();
        users.set(params.email, {uid: uid, password: params.password});
        return send(res, {uid: uid});
    }
    if (req.method === 'GET' && path === '/auth/password') {
        return signIn(res, params.email, params.password);
    }
    if (userPassword) {
        const user = users.get(decodeURIComponent(userPassword[1]));
        if (!user) {
            return authError(res, 'INVALID_USER', 'The specified user does not exist.');
        }
        if (req.method === 'POST') { // reset: the new password would be mailed
            return send(res, {});
        }
        if (req.method === 'PUT') {
            if (user.password !== params.oldPassword) {
                return authError(res, 'INVALID_PASSWORD', 'The specified password is incorrect.');
            }
            user.password = params.password;
            return send(res, {});
        }
    }
    res.writeHead(404);
    res.end();
}

function handleParse(req, res, path, body) {
    const now = new Date().toISOString();
    const installation = path.match(/^\/classes\/_Installation(?:\/([^/]+))?$/);
    if (!installation) {
        res.writeHead(404);
        return res.end();
    }
    if (req.method === 'GET') {
        return send(res, {results: Array.from(installations.values())});
    }
    const fields = body ? JSON.parse(body) : {};
    if (req.method === 'POST') {
        const objectId = crypto.randomBytes(5).toString('hex');
        installations.set(objectId, Object.assign({objectId: objectId, createdAt: now}, fields));
        res.writeHead(201, {'Content-Type': 'application/json'});
        return res.end(JSON.stringify({objectId: objectId, createdAt: now}));
    }
    const saved = installations.get(installation[1]);
    if (!saved) {
        res.writeHead(404, {'Content-Type': 'application/json'});
        return res.end(JSON.stringify({code: 101, error: 'object not found for update'}));
    }
    Object.assign(saved, fields, {updatedAt: now});
    send(res, {updatedAt: now});
}

const services = http.createServer((req, res) => {
    let body = '';
    req.on('data', chunk => body += chunk);
    req.on('end', () => {
        const url = new URL(req.url, 'http://localhost');
        const auth = url.pathname.match(/^\/v2\/[^/]+(\/.*)$/);
        if (auth) {
            const params = Object.assign({}, querystring.parse(body), Object.fromEntries(url.searchParams));
            return handleAuth(req, res, auth[1], params);
        }
        if (url.pathname.startsWith('/parse/')) {
            return handleParse(req, res, url.pathname.substring('/parse'.length), body);
        }
        res.writeHead(404);
        res.end();
    });
});
services.listen(5001, '127.0.0.1', () => console.log('backend ready: database on 5000, sign-in and push on 5001'));

function stop() {
    services.close();
    database.close(() => process.exit(0));
}
process.on('SIGINT', stop);
process.on('SIGTERM', stop);
