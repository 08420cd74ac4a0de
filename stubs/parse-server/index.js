// Local Parse backend for the app's development and tests: parse-server on
// PostgreSQL/PostGIS, listening on 127.0.0.1 only, with the app's server code (cloud/)
// and stand-ins for the outside services (device push, e-mail, Facebook sign-in,
// directions) whose calls can be read back under /stub/. Started and stopped by ../backend.sh.
//
// Environment: PARSE_PORT (1337), PARSE_DB (acarioca), PARSE_MASTER_KEY (localMasterKey),
// PARSE_DATA_DIR (data/port-PORT), PARSE_DB_USER / PARSE_DB_PASSWORD (parse / parse),
// PARSE_DB_PORT (5432).

const path = require('path');
const fs = require('fs');

const HOST = '127.0.0.1';
const port = Number(process.env.PARSE_PORT || 1337);
const dbName = process.env.PARSE_DB || 'acarioca';
const dbUser = process.env.PARSE_DB_USER || 'parse';
const dbPassword = process.env.PARSE_DB_PASSWORD || 'parse';
const dbPort = Number(process.env.PARSE_DB_PORT || 5432);
const masterKey = process.env.PARSE_MASTER_KEY || 'localMasterKey';
const dataDir = path.resolve(process.env.PARSE_DATA_DIR || path.join(__dirname, 'data', 'port-' + port));
const serverURL = `http://${HOST}:${port}/parse`;

// The files adapter writes under ./files of the working directory, and parse-server its
// ./logs as soon as it is loaded: run from this backend's own data directory.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const express = require('express');
const { ParseServer } = require('parse-server');
const FileSystemAdapter = require('@parse/fs-files-adapter');
const { RecordingPushAdapter, records: pushes, NO_TOKEN_FILTER } = require('./push-adapter');
const { mailAdapter, records: mails } = require('./mail-adapter');
const facebookAuth = require('./facebook-auth');
const { directionsHandler } = require('./directions');

async function main() {
  const server = new ParseServer({
    appName: 'acarioca (local backend)',
    appId: 'YOUR_PARSE_APPLICATION_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    restAPIKey: 'YOUR_PARSE_REST_KEY',
    masterKey,
    maintenanceKey: process.env.PARSE_MAINTENANCE_KEY || 'localMaintenanceKey',
    masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
    databaseURI: `postgres://${dbUser}:${encodeURIComponent(dbPassword)}@${HOST}:${dbPort}/${dbName}`,
    serverURL,
    publicServerURL: serverURL,
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
    // The old hosted Parse made users readable by all (names and photos of friends).
    enforcePrivateUsers: false,
    filesAdapter: new FileSystemAdapter(),
    // The old hosted Parse let any client upload a ParseFile.
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    push: { adapter: new RecordingPushAdapter() },
    emailAdapter: mailAdapter,
    verifyUserEmails: false,
    auth: { facebook: facebookAuth },
    cloud: path.join(__dirname, 'cloud', 'main.js'),
  });
  await server.start();

  const app = express();

  // Stand-in routes: what the stand-in services were asked to do.
  app.get('/stub/pushes', (req, res) => res.json(pushes));
  app.delete('/stub/pushes', (req, res) => { pushes.length = 0; res.json({ cleared: true }); });
  app.get('/stub/mails', (req, res) => res.json(mails));
  app.delete('/stub/mails', (req, res) => { mails.length = 0; res.json({ cleared: true }); });
  app.get('/stub/directions/json', directionsHandler);

  // Client push, as the old hosted Parse allowed it: parse-server accepts /push only
  // with the master key, so add it here. Installations without a device token (the
  // Android SDK makes them so without GCM) are reached too: parse-server would otherwise
  // add {deviceToken: {$exists: true}} to the query.
  app.post('/parse/push', express.json({ type: () => true, limit: '1mb' }), (req, res, next) => {
    req.headers['x-parse-master-key'] = masterKey;
    const body = req.body || {};
    if (body._ApplicationId) body._MasterKey = masterKey; // JS-SDK style keys in the body
    if (body.channels !== undefined && body.where === undefined) {
      body.where = { channels: { $in: body.channels } };
      delete body.channels;
    }
    if (body.where && typeof body.where === 'object' && !('deviceToken' in body.where)) {
      body.where.deviceToken = { $ne: NO_TOKEN_FILTER };
    }
    next();
  });

  app.use('/parse', server.app);

  app.listen(port, HOST, () => {
    console.log(`parse-server ${serverURL} (db ${dbName}, data ${dataDir})`);
  });
}

main().catch(err => {
  console.error('parse-server failed to start:', err);
  process.exit(1);
});
