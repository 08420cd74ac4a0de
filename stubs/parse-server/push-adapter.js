// Stand-in for the device push service (GCM/APNs): a parse-server push adapter
// that sends nothing. It only records what parse-server asks it to send, in memory,
// so that tests can read it back on GET /stub/pushes (DELETE /stub/pushes clears it).

// index.js adds {deviceToken: {$ne: NO_TOKEN_FILTER}} to a client push's where, so that
// installations without a device token (as the Android SDK makes them without GCM) are
// reached too; the recorder drops that clause again.
const NO_TOKEN_FILTER = '__stub_no_device_token_filter__';

const records = [];

function clientWhere(where) {
  if (!where || typeof where !== 'object') return where;
  const copy = { ...where };
  const token = copy.deviceToken;
  if (token && typeof token === 'object' && token.$ne === NO_TOKEN_FILTER) delete copy.deviceToken;
  return copy;
}

class RecordingPushAdapter {
  getValidPushTypes() {
    return ['android', 'ios', 'osx', 'tvos', 'web', 'win', 'winrt', 'winphone', 'dotnet', 'embedded', 'other'];
  }

  // parse-server calls this from its push worker with the request body and the
  // installations matched by the push query; the results feed its _PushStatus.
  send(body, installations, pushStatusId) {
    records.push({
      at: new Date().toISOString(),
      pushStatusId: pushStatusId,
      data: body.data,
      where: clientWhere(body.where),
      channels: body.channels,
      push_time: body.push_time,
      expiration_time: body.expiration_time,
      installations: installations.map(i => ({
        objectId: i.objectId,
        installationId: i.installationId,
        deviceType: i.deviceType,
        deviceToken: i.deviceToken,
        channels: i.channels,
      })),
    });
    const results = installations.map(i => ({
      device: { deviceType: i.deviceType || 'other', deviceToken: i.deviceToken },
      transmitted: true,
    }));
    return Promise.resolve(results);
  }
}

module.exports = { RecordingPushAdapter, records, NO_TOKEN_FILTER };
