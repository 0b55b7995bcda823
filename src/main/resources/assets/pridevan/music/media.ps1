# Reports what the system's media session plays and obeys commands, one line each way.
# Out: "S {json}" with p (position ms), t (title), a (artist), l (album), d (duration ms) and on
# (playing), twice a second; "C BASE64" with the cover picture after a new song; "N" when nothing plays.
# In: "toggle", "next", "prev", "seek MS", "play ID" (a Spotify track id). The end of input ends it.
$ErrorActionPreference = 'Stop'
$out = New-Object System.IO.StreamWriter ([Console]::OpenStandardOutput()), (New-Object System.Text.UTF8Encoding $false)
$out.AutoFlush = $true
Add-Type -AssemblyName System.Runtime.WindowsRuntime
$null = [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media.Control, ContentType = WindowsRuntime]
$null = [Windows.Storage.Streams.IRandomAccessStreamWithContentType, Windows.Storage.Streams, ContentType = WindowsRuntime]
$asTask = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object {
    $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'
} | Select-Object -First 1

function Await($op, [Type]$type) {
    $task = $asTask.MakeGenericMethod($type).Invoke($null, @($op))
    $null = $task.Wait(5000)
    $task.Result
}

$manager = Await ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])

function Run($line) {
    if ($line -match '^play ([A-Za-z0-9]{10,40})$') {
        Start-Process ('spotify:track:' + $Matches[1])
        return
    }
    $s = $manager.GetCurrentSession()
    if ($null -eq $s) { return }
    if ($line -eq 'toggle') { $null = Await ($s.TryTogglePlayPauseAsync()) ([bool]) }
    elseif ($line -eq 'next') { $null = Await ($s.TrySkipNextAsync()) ([bool]) }
    elseif ($line -eq 'prev') { $null = Await ($s.TrySkipPreviousAsync()) ([bool]) }
    elseif ($line -match '^seek (\d{1,12})$') { $null = Await ($s.TryChangePlaybackPositionAsync([long]$Matches[1] * 10000)) ([bool]) }
}

$last = ''
function Report {
    $s = $manager.GetCurrentSession()
    if ($null -eq $s) {
        $out.WriteLine('N')
        $script:last = ''
        return
    }
    $info = Await ($s.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])
    $time = $s.GetTimelineProperties()
    $on = $s.GetPlaybackInfo().PlaybackStatus -eq [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionPlaybackStatus]::Playing
    # The position is as of the session's last update; while playing, the time since counts too.
    $p = $time.Position.TotalMilliseconds
    if ($on) { $p += ([DateTimeOffset]::Now - $time.LastUpdatedTime).TotalMilliseconds }
    $d = ($time.EndTime - $time.StartTime).TotalMilliseconds
    $song = [ordered]@{ p = [long][Math]::Max(0, [Math]::Min($p, $d)); t = [string]$info.Title; a = [string]$info.Artist
        l = [string]$info.AlbumTitle; d = [long]$d; on = [bool]$on }
    $out.WriteLine('S ' + ($song | ConvertTo-Json -Compress))
    $key = $song.t + "`n" + $song.a + "`n" + $song.l
    if ($key -ne $script:last) {
        $script:last = $key
        if ($null -ne $info.Thumbnail) {
            $stream = Await ($info.Thumbnail.OpenReadAsync()) ([Windows.Storage.Streams.IRandomAccessStreamWithContentType])
            $bytes = New-Object System.IO.MemoryStream
            [System.IO.WindowsRuntimeStreamExtensions]::AsStreamForRead($stream).CopyTo($bytes)
            $out.WriteLine('C ' + [Convert]::ToBase64String($bytes.ToArray()))
        }
    }
}

$reader = New-Object System.IO.StreamReader ([Console]::OpenStandardInput()), (New-Object System.Text.UTF8Encoding $false)
$pending = $reader.ReadLineAsync()
while ($true) {
    while ($pending.IsCompleted) {
        if ($null -eq $pending.Result) { exit }
        try { Run $pending.Result.Trim() } catch { }
        $pending = $reader.ReadLineAsync()
    }
    try { Report } catch { }
    Start-Sleep -Milliseconds 500
}
