// Stand-in for the Firebase Realtime Database: firebase-server on localhost, serving the realtime protocol
// (the legacy Java client) and REST (Volley's GETs of <path>.json) on one port, as `firebase-server -e` does,
// except that REST paths are percent-decoded first, as the real service does: GET /users/%2B5511….json
// reads /users/+5511….
// Usage: node start.js [port]   (else $DB_PORT, else 5000)
'use strict';

const FirebaseServer = require('firebase-server');
const { HttpServer } = require('firebase-server/dist/lib/http-server');

const port = Number(process.argv[2] || process.env.DB_PORT || 5000);
const address = '127.0.0.1';

function decodePath(path) {
  try {
    return decodeURIComponent(path);
  } catch (e) {
    return path;
  }
}

let server;
// The REST handler of firebase-server hands the raw request path to db.ref(): give it a database whose ref()
// decodes the path first.
const http = HttpServer(port, address, {
  ref: (path) => server.app.database().ref(decodePath(path)),
});

// The real service answers JSON as UTF-8 and says so; firebase-server leaves the charset out, so Volley would read
// "São Paulo" as ISO-8859-1.
http.prependListener('request', (request, response) => {
  const writeHead = response.writeHead;
  response.writeHead = (code, headers) =>
    writeHead.call(response, code, headers && { ...headers, 'Content-Type': 'application/json; charset=utf-8' });
});

function end() {
  // Clients still connected (a kept-alive REST connection) must not hold the process: exit soon regardless.
  setTimeout(() => process.exit(0), 1000).unref();
  if (server) server.close(() => http.close(() => process.exit(0)));
  else process.exit(0);
}
process.on('SIGINT', end);
process.on('SIGTERM', end);

http.on('listening', () => {
  // The realtime protocol shares the port. Its handshake names the host that clients reconnect to: this one.
  server = new FirebaseServer({ server: http }, `localhost:${port}`, {});
  console.log(`firebase-server listening on http://localhost:${port}`);
});
http.on('error', (e) => {
  console.error(e.message);
  process.exit(1);
});
