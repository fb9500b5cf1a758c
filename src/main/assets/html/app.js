// Shared by the pages: the Java bridge and small helpers.
var bridge = window.InnerWaveHandler;

function param(name) {
    var m = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : '';
}

function esc(text) {
    return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function day(date) {
    return date ? date.substring(0, 10) : '';
}

function statusText(status) {
    return status == 1 ? 'done' : status == 2 ? 'not done' : 'pending';
}
